#!/bin/sh
# The start command: the stand-in server of stubs/server (unless one already answers on its
# port), then the app on the Robolectric host of stubs/launcher, with this script's arguments
# (see stubs/launcher/launcher/AppLauncher.java). NO_SERVER=1 starts the app without the server.
cd "$(dirname "$0")/.." || exit 1
if [ -z "$NO_SERVER" ] && ! python3 -c 'import socket; socket.create_connection(("127.0.0.1", 8765), 1)' 2>/dev/null; then
    python3 stubs/server/stub_server.py 8765 &
    server=$!
    trap 'kill $server' EXIT
fi
mvn -q test-compile exec:exec@start -Dapp.args="$*"
