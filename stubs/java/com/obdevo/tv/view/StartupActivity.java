/*
 * Stand-in for StartupActivity of the file-manager library, which is not here: a small file
 * manager of the external storage. Folders first, then files, each by name; ENTER on a folder
 * goes into it, BACK goes up and leaves at the top; ENTER on a file opens it in the system's
 * viewer for its type.
 */
package com.obdevo.tv.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StartupActivity extends Activity {

	private File root;
	private File current;
	private final List<File> files = new ArrayList<File>();
	private TextView pathText;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = Environment.getExternalStorageDirectory();
		pathText = new TextView(this);
		ListView list = new ListView(this);
		list.addHeaderView(pathText, null, false);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(files.get(position - 1));
			}
		});
		setContentView(list);
		show(root);
	}

	private void show(File dir) {
		current = dir;
		File[] children = dir.listFiles();
		files.clear();
		if (children != null) {
			files.addAll(Arrays.asList(children));
		}
		files.sort(new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		adapter.clear();
		for (File file : files) {
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		pathText.setText(dir.getAbsolutePath());
	}

	private void open(File file) {
		if (file.isDirectory()) {
			show(file);
			return;
		}
		String name = file.getName();
		String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No app opens " + name, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (current.equals(root)) {
			super.onBackPressed();
		} else {
			show(current.getParentFile());
		}
	}
}
