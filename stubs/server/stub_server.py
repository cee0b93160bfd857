#!/usr/bin/env python3
"""Stand-in for the app's servers, which are not here: the update server, the coin-market server
and the store's server. It serves what the files beside it hold, read at each request:
  GET /update/version.json         update/version.json: the newest version, its notes, its APK
  GET /update/NAME                 the APK file of that name in update/
  GET /coin/list/CODE/             the coins of coins.json with the index, sorted by CODE:
                                   10 rank, 11 24 h change high to low, 12 low to high,
                                   13 score high to low, 14 low to high
  GET /coin/details/SYMBOL         one coin with its exchanges; an unknown symbol is not found
  GET /store/ipport?ip=IP&port=N   records and prints the device's push address
Usage: stub_server.py [PORT [DATA_DIR]]   (8765 and this folder by default)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.dirname(os.path.abspath(__file__))
SORTS = {
    "10": ("rank", False),
    "11": ("percent_change_24h", True),
    "12": ("percent_change_24h", False),
    "13": ("score", True),
    "14": ("score", False),
}
LIST_FIELDS = ("symbol", "name_cn", "price_usd", "price_cny", "percent_change_24h", "score")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        parts = [p for p in url.path.split("/") if p]
        if parts[:1] == ["update"] and len(parts) == 2:
            path = os.path.join(DATA, "update", os.path.basename(parts[1]))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.answer(200, f.read())
        elif parts[:2] == ["coin", "list"] and len(parts) == 3 and parts[2] in SORTS:
            market = self.market()
            key, reverse = SORTS[parts[2]]
            coins = sorted(market["coins"], key=lambda c: c[key], reverse=reverse)
            return self.json({"index": market["index"],
                              "coins": [{f: c[f] for f in LIST_FIELDS} for c in coins]})
        elif parts[:2] == ["coin", "details"] and len(parts) == 3:
            for coin in self.market()["coins"]:
                if coin["symbol"] == parts[2]:
                    return self.json(coin)
        elif parts == ["store", "ipport"]:
            query = parse_qs(url.query)
            address = "%s:%s" % (query.get("ip", ["?"])[0], query.get("port", ["?"])[0])
            print("store: the device's push server is at " + address, flush=True)
            return self.answer(200, ("recorded " + address).encode())
        self.answer(404, b"not found")

    def market(self):
        with open(os.path.join(DATA, "coins.json"), encoding="utf-8") as f:
            return json.load(f)

    def json(self, value):
        self.answer(200, json.dumps(value, ensure_ascii=False).encode("utf-8"), "application/json")

    def answer(self, status, body, kind="text/plain"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print("stand-in server on 127.0.0.1:%d, data in %s" % (PORT, DATA), flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
