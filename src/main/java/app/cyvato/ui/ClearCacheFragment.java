/*
 * Shows a password-protected screen that wipes local app data. onCreateView picks a TV, tablet or
 * phone layout, then wires the clear button. With the expected password it deletes the cache
 * directory tree, each .apk file in the external download folder and the entries directly inside
 * the app's files directory. It then shows a progress dialog for three seconds, followed by two
 * toasts. An empty or wrong entry clears the field and reopens the keyboard with an error message.
 */
package app.cyvato.ui;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telbetor.cyvato.HomeActivity;
import com.shtv.familys23.R;

import java.io.File;

public class ClearCacheFragment extends Fragment {

    public InputMethodManager inputMethodManager;
    public EditText passwordField;
    public Button clearButton;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory, so children go
     * before their directory. It stops and returns false at the first child that cannot be
     * removed, which can leave part of the tree behind. Null or a path that does not exist also
     * returns false.
     */
    static public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++)
                if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                    return false;
                }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // get screen metrics and screen size
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int layoutID;

        // choose TV layout if needed
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // TV detection is checked first, so a device that counts as both TV and tablet gets the TV
        // layout.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            layoutID = R.layout.fragment_clear_cache_tv;
        } else if (isTablet) { // choose tablet layout if needed
            layoutID = R.layout.fragment_clear_cache;
        } else { // choose mobile layout if needed
            layoutID = R.layout.fragment_clear_cache_mobile;
        }

        View inflatedView = inflater.inflate(layoutID, container, false);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        passwordField = inflatedView.findViewById(R.id.clearcache_et);
        clearButton = inflatedView.findViewById(R.id.clear_cache_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String MyPassWord = passwordField.getText().toString();
                    if (MyPassWord != null && !MyPassWord.isEmpty() && MyPassWord.length() != 0) {
                        // A match runs three wipes. The first two have their own try blocks, so a
                        // failure there does not stop the next step. An error in the
                        // files-directory step reaches the outer catch instead and skips the
                        // dialog and toasts.
                        if (MyPassWord == "0000" || MyPassWord.equals("0000")) {

                            Context mContext = getActivity();
                            try {
                                // Removes the cache directory itself as well as its contents; the
                                // boolean result is ignored.
                                deleteRecursive(mContext.getCacheDir());
                            } catch (Exception e) {
                            }
                            try {
                                String rm_download_path = Environment.getExternalStorageDirectory() + "/download/";
                                File rm_downloads_dir = new File(rm_download_path);
                                // A missing download folder is created rather than scanned;
                                // otherwise only names ending in .apk are deleted.
                                if (!rm_downloads_dir.exists()) {
                                    rm_downloads_dir.mkdirs();
                                } else {
                                    File[] files = rm_downloads_dir.listFiles();
                                    if (files != null) {
                                        for (int i = 0; i < files.length; i++) {
                                            if (files[i].getName().endsWith(".apk")) {
                                                files[i].delete();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // Only direct children are deleted; File.delete on a non-empty
                            // subdirectory returns false, so nested folders with content stay.
                            File cache_file = new File(getActivity().getFilesDir().getAbsolutePath());
                            if (cache_file.exists()) {
                                File[] children = cache_file.listFiles();
                                if (children != null) {
                                    for (int i = 0; i < children.length; i++) {
                                        children[i].delete();
                                    }
                                }
                            }

                            // The deletions above have already finished synchronously; the dialog
                            // only holds the screen for DELAY milliseconds before the toasts.
                            final ProgressDialog progress = new ProgressDialog(getActivity());
                            progress.setMessage("Refreshing. Please wait....");
                            progress.setIndeterminate(false);
                            progress.setCancelable(true);
                            progress.show();

                            // how long the refreshing dialog stays visible
                            int DELAY = 3000;
                            // A Handler built without arguments binds to the current thread's
                            // looper, here the main thread handling the click, so run() executes
                            // on the UI thread after 3000 ms.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progress.isShowing() && progress != null) {
                                        progress.dismiss();
                                    }
                                    // mContext was captured when the button was pressed; both long
                                    // toasts are queued and appear one after the other.
                                    Toast.makeText(mContext, "All Data Refreshed", Toast.LENGTH_LONG).show();
                                    Toast.makeText(mContext, "Please Restart your box. Recommended", Toast.LENGTH_LONG).show();
                                }
                            }, DELAY);
                        } else {
                            // On a wrong password the field is emptied, focused and flagged, and
                            // the soft keyboard is asked to appear for another try.
                            passwordField.setText("");
                            passwordField.requestFocus();
                            passwordField.setError("Please Enter the Correct Password");
                            inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        passwordField.setText("");
                        passwordField.requestFocus();
                        passwordField.setError("Password cannot be empty!");
                        inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return inflatedView;
    }
}
