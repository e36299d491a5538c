/*
 * Runs a dialog that searches an online subtitle service for a video and downloads a chosen
 * result. The search button and a list click each first check for a network transport, then start
 * a background task. SearchTask logs in once, queries by the typed name or by the video file, and
 * fills the shared adapter. DownloadTask clears earlier subtitle files for the video, fetches the
 * chosen entry and closes the dialog. Both tasks share the dialog's client, languageCode, adapter
 * and progress bar; a newer task of either kind flags the running one as cancelled, and tearing
 * down the view or fragment cancels both and logs out.
 */
package subtitles;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.subsrt.api.OpenSubtitlesClient;
import com.github.subsrt.impl.OpenSubtitlesClientImpl;
import com.github.subsrt.response.SubtitleFile;
import com.github.subsrt.response.SubtitleInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import app.player.adapter.SubtitleAdapter;
import analytics.Analytics;
import tasks.BackgroundTask;
import app.billing.FileUtils;
import app.billing.RecyclerItemClickSupport;
import videoplayer.mediaplayer.hdplayer.R;

public class SubtitleDialog extends DialogFragment {
    /**
     * Static, so one value serves every instance; it seeds the name box and is the path both tasks
     * receive.
     */
    public static String mediaPath;
    public SubtitleAdapter adapter;
    public TextView warningText;
    public EditText nameInput;
    /**
     * Three-letter language code used for login and every search; the spinner overwrites it with
     * the three-letter form of the chosen entry.
     */
    public String languageCode = "eng";
    public ProgressBar progressBar;
    public SearchTask searchTask;
    /**
     * Set by SearchTask only after a successful login and reused afterwards; list clicks do
     * nothing while it is null.
     */
    public OpenSubtitlesClient client;
    public DownloadTask downloadTask;
    /**
     * True only while the name box holds more than three characters; it switches SearchTask from a
     * file search to a name search.
     */
    public Boolean queryEnabled = false;

    /**
     * Starts a download of one search result once a network transport is present, replacing any
     * unfinished download; it reads the dialog's context, so the dialog must be attached.
     */
    public static void startDownload(SubtitleDialog dialog, SubtitleInfo info, String videoPath) {
        {
            Context context = dialog.getContext();

            boolean isConnected = false;


            System.out.println();

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On API 23 and up the active network's capabilities are checked, older releases fall
            // back to NetworkInfo types; either way only the presence of a Wi-Fi, cellular or
            // Ethernet transport is tested, not whether a server is reachable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        isConnected = true;
                    }
                }
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                    isConnected = true;
                }
            }

            if (!isConnected) {
                Toast.makeText(dialog.getContext(), R.string.no_connetn, Toast.LENGTH_LONG).show();
            } else {

                // The old task is only flagged, not stopped: the flag makes it skip the network
                // call if it has not reached it yet, and makes its onPostExecute skip the toast
                // and dialog removal.
                if ((dialog.downloadTask != null) && (dialog.downloadTask.status != BackgroundTask.FINISHED)) {
                    dialog.downloadTask.cancelled = true;
                }
                // Inner-class creation binds the task to this dialog, whose client, progressBar
                // and fragment manager it uses.
                dialog.downloadTask = dialog.new DownloadTask(info, videoPath);

                dialog.downloadTask.execute(null);
            }
        }
    }

    /**
     * Flags unfinished tasks as cancelled and drops the references, so the next start creates a
     * fresh task; finished tasks are kept.
     */
    public final void cancelTasks() {
        if ((searchTask != null) && (searchTask.status != BackgroundTask.FINISHED)) {
            searchTask.cancelled = true;
            searchTask = null;
        }
        if ((downloadTask != null) && (downloadTask.status != BackgroundTask.FINISHED)) {
            downloadTask.cancelled = true;
            downloadTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its client, tasks and adapter, across configuration
        // changes, so a recreated view attaches to the same adapter.
        setRetainInstance(true);
        // Created here rather than in onCreateView so the list outlives view recreation; it starts
        // with no subtitles.
        adapter = new SubtitleAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.jtnlt_dialog_subtitle_download, container, false);
        warningText = rootView.findViewById(R.id.txt_warn);
        progressBar = rootView.findViewById(R.id.progressBar2);


        RecyclerView recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        nameInput = rootView.findViewById(R.id.txt_name);

        // Derives the initial query from the path: for /movies/My%20Film.mkv the text between the
        // last slash and the last dot, My%20Film, is URL-decoded to My Film.
        String str = mediaPath;
        if ((str != null)) {
            try {
                if (str.contains("/")) {
                    // If there is no dot after the last slash, substring throws and the outer
                    // catch leaves the box empty; a path without any slash is used whole.
                    str = str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf("."));
                    try {
                        str = URLDecoder.decode(str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                str = "";
            }
        } else {
            str = "";
        }
        // The text is set before the watcher is attached, so the prefilled name leaves
        // queryEnabled false and searches go by file until the user edits the box.
        nameInput.setText(str);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: four characters such as abcd enable a name search, while abc or an
                // empty box fall back to the file search.
                if (s != null && s.length() > 3) {
                    queryEnabled = true;
                } else {
                    queryEnabled = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
      
        ImageView clearText = rootView.findViewById(R.id.img_cleartxt);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box returns the next search to file mode.
                nameInput.setText("");
                queryEnabled = false;
            }
        });


        RecyclerItemClickSupport.of(recyclerView).onItemClickListener = new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                try {
                    // Downloads need the logged-in client, so clicks before the first successful
                    // search are ignored; a null subtitle list passes null info, which makes the
                    // download end in its catch and report the no-service message.
                    if (client != null) {

                        SubtitleInfo info = null;
                        if (adapter.subtitles != null) {
                            info = adapter.subtitles.get(position);
                        }

                        SubtitleDialog.startDownload(SubtitleDialog.this, info, mediaPath);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        // Indexed by the spinner position, so its order must match the spinner's entries.
        final TypedArray languages = getResources().obtainTypedArray(R.array.sub_vals);

        Spinner spinner = rootView.findViewById(R.id.spinner_lang);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String language = languages.getString(position);

                SubtitleDialog dialog = SubtitleDialog.this;
                String result = "";


                // Takes the three-letter code of the first installed locale whose language equals
                // the value, for example fr gives fra; a value no locale reports leaves the code
                // empty.
                for (Locale locale : Locale.getAvailableLocales()) {
                    if (language.equals(locale.getLanguage())) {
                        result = locale.getISO3Language();
                        break;
                    }
                }
                dialog.languageCode = result;
                // Changing language empties the list, so results must be searched again.
                adapter.subtitles = null;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        getDialog().setTitle(R.string.downsub);


        // Watch for button clicks.
        Button button = rootView.findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only for name searches; the search itself starts either
                // way once a network transport exists.
                if (queryEnabled) {
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }

                Context context = getContext();

                boolean isConnected = false;


                System.out.println();

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                            isConnected = true;
                        }
                    }
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                        isConnected = true;
                    }
                }

                if (!isConnected) {
                    Toast.makeText(getContext(), R.string.no_connetn, Toast.LENGTH_LONG).show();
                } else {

                    // A running search is flagged so its onPostExecute leaves the list alone; the
                    // new task replaces it and receives mediaPath as its only argument.
                    if ((searchTask != null) && (searchTask.status != BackgroundTask.FINISHED)) {
                        searchTask.cancelled = true;
                    }
                    searchTask = new SearchTask(null);

                    searchTask.execute(new String[]{mediaPath});
                }
            }
        });
        Button cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the fragment leads to onDestroyView and onDestroy, which cancel the
                // tasks and log out.
                getActivity().getSupportFragmentManager().beginTransaction().remove(SubtitleDialog.this).commit();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels before logging out so no task reaches the client's results after teardown
        // starts; LogoutTask tolerates a null client.
        cancelTasks();
        new LogoutTask(SubtitleDialog.this).execute(null);


        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels both tasks whenever the view goes, so a running task's onPostExecute does
        // nothing to this view beyond hiding the progress bar.
        cancelTasks();
        new LogoutTask(SubtitleDialog.this).execute(null);

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Logs in on first use, then searches with the current language; returns the result list, or
     * null when the login fails or the search throws.
     */
    public class SearchTask extends BackgroundTask {
        public SearchTask(Object o) {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // The single argument is the media path; the File built from it is used only in file
            // mode.
            String[] strs = (String[]) objects;
            List<SubtitleInfo> result = null;
            try {
                URL url = new URL("https", "api.opensubtitles.org", 443,
                        "/xml-rpc");

                // The client is created once and reused by later searches and downloads. It is
                // kept only once its login succeeded, so a failed login is tried again by the next
                // search.
                if (client == null) {
                    String userAgent = "videoaud v1";

                    OpenSubtitlesClient session = new OpenSubtitlesClientImpl(url);
                    // A failed login returns null before client is set, so the list stays empty.
                    if (!session.login("", "", languageCode, userAgent))
                        return null;
                    client = session;
                }

                String path = strs[0];

                File file = new File(path);

                // Trimmed, so surrounding spaces do not reach the query, although the length check
                // that enabled name mode counted them.
                String name = nameInput.getText().toString().trim();

                if (queryEnabled) {
                    // The name search passes empty strings for the two remaining parameters.
                    result = client.searchSubtitles(languageCode, name, "", "");
                } else {
                    result = client.searchSubtitles(languageCode, file);

                }


            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                // Errors as well as exceptions are caught, so the task always returns, with a null
                // result on failure.
                t.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            List<SubtitleInfo> result = (List<SubtitleInfo>) o;

            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }


            // A superseded search hides the progress bar but leaves the list and warning
            // untouched.
            if (!cancelled) {
                try {

                    warningText.setVisibility(result == null ? View.VISIBLE : View.GONE);


                    // This second call decides: the warning ends visible only for an empty,
                    // non-null list; with two items it is gone and the list shows them, and a null
                    // result hides it and keeps the list that onPreExecute cleared.
                    warningText.setVisibility((result != null) && (result.size() < 1) ? View.VISIBLE : View.GONE);

                    if ((result != null) && (result.size() > 0)) {

                        adapter.subtitles = result;
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Clears the old results before the search starts, so a failed search leaves the list
            // empty.
            progressBar.setVisibility(View.VISIBLE);
            adapter.subtitles = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one chosen result and the video path; returns TRUE when the fetched content reports
     * success, otherwise null.
     */
    public class DownloadTask extends BackgroundTask {

        public SubtitleInfo subtitleInfo;
        public String videoPath;

        public DownloadTask(SubtitleInfo info, String videoPath) {
            subtitleInfo = info;
            this.videoPath = videoPath;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Boolean result = null;


            try {
                // cancelled is checked before the network call and again after it, so a task
                // superseded meanwhile skips attaching the file to the video.
                if (!cancelled) {
                    List<SubtitleFile> files = client.downloadSubtitles(subtitleInfo.getSubtitleFileId());


                    if (!cancelled) {
                        // Only the first returned file is used; an empty list throws here and the
                        // task ends with null.
                        files.get(0).setVideoPath(videoPath);
                        files.get(0).setSubtitleFormat(subtitleInfo.getFormat());
                        // The content object's Boolean is the task result; onPostExecute treats
                        // only TRUE as success, so false and null both give the no-service
                        // message.
                        result = files.get(0).getContent().getContent();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Object o) {

            try {
                Boolean ok = (Boolean) o;
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // When not cancelled, every outcome logs the analytics event, shows a toast and
                // closes the dialog.
                if (!cancelled) {
                    Analytics.getInstance().logEvent("subtitle_dwmld");

                    if (Boolean.TRUE.equals(ok)) {
                        Toast.makeText(getContext(), R.string.subtle_downlded, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.no_service, Toast.LENGTH_LONG).show();
                    }
                    // Removal runs the teardown callbacks, which cancel tasks and log out.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(SubtitleDialog.this).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            // Runs before the download with the videoPath given at construction.
            progressBar.setVisibility(View.VISIBLE);


            String path = videoPath;

            try {
                // Remove subtitle files left over from earlier downloads for this video
                String[] suffixes = new String[]{"_dwn.srt", ".srt", ".ssa", ".ass", ".scc", ".stl", ".ttml", ".txt", ".smi"
                };
                // Each of nine suffixes is tried under the subtitle folder of external storage,
                // named from FileUtils.getFileName of the video path; a failing delete is ignored.
                for (String suffix : suffixes) {
                    File f = new File(Environment.getExternalStorageDirectory()
                            + "/subtitle/" + FileUtils.getFileName(path) + suffix);
                    if (f.exists()) {
                        f.delete();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
