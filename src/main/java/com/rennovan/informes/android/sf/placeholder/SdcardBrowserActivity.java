/*
 * Lets the user browse directories on external storage and open a folio from one. The path text
 * field drives navigation: each change to it calls setBaseDirectory, which rebuilds the sorted
 * list of subdirectories and refreshes the adapter. Tapping a row opens the folio if the directory
 * holds a Folio.xml. Otherwise it writes the row's path into the field, which navigates there. The
 * BACK button writes the parent path into the field the same way. The base directory is static, so
 * a new browser instance starts where the last one stopped.
 */
package com.rennovan.informes.android.sf.placeholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.FolioOpenController;
import com.rennovan.informes.android.sf.utils.DpsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SdcardBrowserActivity extends DpsActivity {

	@Inject
	TrackerService _trackerService;
	@Inject
    FolioOpenController _folioOpenController;

	/**
	 * Path relative to the external storage root, not an absolute file system path; "/" means the
	 * root itself.
	 */
	private static String _baseDirectory = "/";

	/**
	 * Stays null until a listing succeeds; if a later path is missing or unreadable, the previous
	 * list is kept and still shown.
	 */
	private List<File> _folioDirectories = null;
	/**
	 * Monitor held while the directory list is rebuilt.
	 */
	private Object _dataHandle = new Object();
	private FolioListView _listView = null;
	private FolioListAdapter _adapter = null;
	private FolioListLayout _view = null;
	private EditText _edit = null;
	private Button _backButton = null;

	public SdcardBrowserActivity() {
		// ENABLE INJECTION
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: the adapter must exist before setBaseDirectory notifies it, and
		// _edit only exists once FolioListLayout has been built.
		super.onCreate(savedInstanceState);

		// START THE VIRTUAL KEYBOARD IN A HIDDEN STATE
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// CREATE THE ADAPTER TO HANDLE THE LIST
		_adapter = new FolioListAdapter();
		
		// UPDATE THE CURRENT BASE DIRECTORY
		setBaseDirectory(_baseDirectory);

		_listView = new FolioListView(this);
		LayoutParams layoutBrowser = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		_listView.setLayoutParams(layoutBrowser);

		_view = new FolioListLayout(this);
		
		_listView.setAdapter(_adapter);
		
		_view.addView(_listView);
		setContentView(_view);
		
		// _edit was created inside the FolioListLayout constructor; this puts the cursor after the
		// initial path.
		_edit.setSelection(_edit.getText().length());
	}

	/**
	 * Called from onCreate and from the path field's watcher; needs _adapter to be non-null.
	 */
	public void setBaseDirectory(String theValue) {
		_baseDirectory = theValue;
		buildDirectoryList();
		_adapter.notifyDataSetChanged();
	}

	private void buildDirectoryList() {
		synchronized (_dataHandle) {
			// The entered path is always appended to the storage root, e.g. "/Books" gives
			// "<root>//Books".
			File baseDirectory = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ _baseDirectory);
			if (baseDirectory.exists()) {
				if (baseDirectory.isDirectory()) {
					File[] directories = baseDirectory.listFiles();
					// listFiles returns null on an I/O error; the old list is then kept.
					if (directories != null) {
						// INITIALIZE THE DIRECTORIES LIST
						_folioDirectories = new ArrayList<File>();
						for (File directory : directories) {
							if (directory != null) {
								if (directory.isDirectory()) {
									_folioDirectories.add(directory);
								}
							}
						}
						// File's natural ordering compares path names, so rows appear in name
						// order.
						Collections.sort(_folioDirectories);
					}
				} else {
					DpsLog.e(DpsLogCategory.TEMPORARY,
							"Path is not a directory: %s", baseDirectory);
				}
			} else {
				DpsLog.e(DpsLogCategory.TEMPORARY,
						"Directory does not exist: %s", baseDirectory);
			}
		}
	}

	/**
	 * Only the directory's direct children are checked, and the Folio.xml name is matched
	 * case-insensitively.
	 */
	public void onFileSelected(File theFile) {
		// OPEN THE FOLIO IF THE DIRECTORY CONTAINS A Folio.xml,
		// OTHERWISE NAVIGATE INTO IT
		boolean containsFolio = false;
		File[] files = theFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null) {
					if ("Folio.xml".compareToIgnoreCase(file.getName()) == 0) {
						containsFolio = true;
					}
				}
			}
		}

		if (containsFolio) {
			_folioOpenController.openFolio(theFile);
		} else {
			// Turns the absolute path back into the field's relative form, e.g. "<root>/Books/A"
			// becomes "/Books/A"; setting the text then navigates through the watcher.
			String absolutePath = theFile.getAbsolutePath().replace(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath(), "");
			_edit.setText(absolutePath);
		}
	}

	public class FolioListLayout extends LinearLayout {
		public FolioListLayout(Context context) {
			super(context);
			init();
		}

		private void init() {
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			row.setPadding(0, 20, 0, 20);
			
			// Assigns the outer activity's field, which onCreate and onFileSelected rely on.
			_edit = new EditText(getContext());
			_edit.setBackgroundColor(Color.LTGRAY);
			_edit.setText(_baseDirectory);
			_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable theValue) {
					if (theValue != null) {
						// Runs on every keystroke, so a partly typed name logs "does not exist"
						// and leaves the previous list showing.
						setBaseDirectory(theValue.toString());
						// Keeps the cursor at the end after the text is changed by code.
						_edit.setSelection(_edit.getText().length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			_backButton = new Button(getContext());
			_backButton.setText("BACK");
			_backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			_backButton.setPadding(0, 20, 0, 20);
			
			_backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View theView) {
					// Examples: "/Books/A" gives "/Books"; "/Books/A/" (trailing slash) drops the
					// empty segment and also gives "/Books"; "/Books" has its only slash at index
					// 0 and so gives "/". "Books/" gives "", because lastIndexOf returns -1 and is
					// clamped to 0.
					String newPath = null;
					if (_baseDirectory != null) {
						final int lastIndex = _baseDirectory.lastIndexOf('/');
						if (lastIndex > 0) {
							String nextDirectory = null;
							if (lastIndex >= _baseDirectory.length() - 1) {
								String tempString = _baseDirectory.substring(0, lastIndex);
								nextDirectory = tempString.substring(0, Math.max(0, tempString.lastIndexOf('/')));
							} else {
								nextDirectory = _baseDirectory.substring(0, lastIndex);
							}
							newPath = nextDirectory;
							_edit.setText(newPath);
						} else {
							_edit.setText("/");
						}
					}
				}
			});

			row.addView(_backButton);
			row.addView(_edit);
			addView(row);
		}
	}

	public class FolioListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// An empty list shows until a listing has succeeded.
			return _folioDirectories == null ? 0 : _folioDirectories.size();
		}

		@Override
		public File getItem(int theIndex) {
			File item = null;
			if (_folioDirectories != null) {
				if (theIndex >= 0 && theIndex < _folioDirectories.size()) {
					item = _folioDirectories.get(theIndex);
				}
			}
			return item;
		}

		@Override
		public long getItemId(int theIndex) {
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on each call without reusing convertView, and returns null for
			// an out-of-range position.
			TextView view = null;
			if (_folioDirectories != null) {
				if (position >= 0 && position < _folioDirectories.size()) {
					view = new TextView(parent.getContext());
					view.setLayoutParams(new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					final File item = getItem(position);
					if (item != null) {
						view.setText(item.getName());

						// The exact name "Folio.xml" is checked here, while onFileSelected matches
						// it case-insensitively; a green row marks a directory holding that file.
						File infoFolio = new File(item.getAbsoluteFile()
								+ "/Folio.xml");
						if (infoFolio != null) {
							if (infoFolio.isFile()) {
								view.setBackgroundColor(Color.GREEN);
							}
						}
					}
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					view.setPadding(0, 20, 0, 20);
				}
			}
			return view;
		}
	}

	public class FolioListView extends ListView {
		public FolioListView(Context context) {
			super(context);
			init();
		}

		public FolioListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public FolioListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		private void init() {
			setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions are checked against the current list, which may have been rebuilt
					// since the rows were drawn.
					if (_folioDirectories != null) {
						if (position >= 0
								&& position < _folioDirectories.size()) {
							File theFile = _folioDirectories.get(position);
							onFileSelected(theFile);
						}
					}
				}
			});
		}
	}
}
