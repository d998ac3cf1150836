/*
 * Subclasses supply createRequest and onResult. execute builds the URL and the optional progress
 * dialog on the calling thread, runs send on a new thread, then posts to the main looper to
 * dismiss the dialog and call onResult. send does the whole HTTP exchange and turns any exception
 * into a FAIL result, so onResult still gets a result when the request fails.
 */
package net.melvono.fusiontel.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.voipswitch.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

/**
 * Makes one operator web request off the main thread and hands its answer to onResult on the
 * main thread. The request goes as POST to the operator URL (settings) plus "/" and its name, the
 * parameters as form fields "p" in order, the first two auth parameters (user, password) as HTTP
 * Basic credentials. The answer is text, one value a line: the result code's name, then the data.
 * No answer, or one that can't be read, is FAIL.
 */
public abstract class AsyncRequestTask {
    /**
     * When false, or when no context is given, no dialog is shown.
     */
    private final boolean showProgress;
    private final Context context;

    /**
     * No progress dialog and no context.
     */
    public AsyncRequestTask() {
        this(false, null);
    }

    /** With showProgress, a progress dialog shows on context while the request runs. */
    public AsyncRequestTask(boolean showProgress, Context context) {
        this.showProgress = showProgress;
        this.context = context;
    }

    public abstract AuthRequest createRequest();

    public abstract void onResult(ActivationResult result);

    public void execute() {
        // createRequest runs once per execute, on the calling thread.
        final AuthRequest request = createRequest();
        final String url = VippieApplication.getSettings().getOperatorUrl() + "/" + request.getName();
        // A dialog must be shown from the UI thread, so with showProgress set, execute is to be
        // called there.
        final ProgressDialog progress = showProgress && context != null ? ProgressDialog.show(context, null, context.getText(R.string.request_progress)) : null;
        // Bound to the main looper, so onResult runs on the UI thread whichever thread called
        // execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("AsyncRequestTask") {
            @Override
            public void run() {
                final ActivationResult result = send(url, request);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        onResult(result);
                    }
                });
            }
        }.start();
    }

    static ActivationResult send(String url, AuthRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect waits up to 10 s and read up to 20 s; a timeout throws and ends as FAIL.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String[] auth = request.getAuthParameters();
            // Fewer than two auth values sends no Authorization header.
            if (auth.length >= 2) {
                // Example: user "a" and password "b" give "a:b", sent as "Basic YTpi".
                String pair = auth[0] + ":" + auth[1];
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            StringBuilder form = new StringBuilder();
            for (String parameter : request.getParameters()) {
                // Every value uses the same key: parameters "12" and "a b" give "p=12&p=a+b".
                form.append(form.length() == 0 ? "" : "&").append("p=").append(URLEncoder.encode(parameter, "UTF-8"));
            }
            // Writing the body sends the POST, and closing the stream finishes it.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            List<String> lines = new ArrayList<String>();
            // getInputStream throws on a 4xx or 5xx status, which lands in the catch as FAIL.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            }
            // Only the code line is trimmed. A name not in ResultCode makes valueOf throw, and the
            // catch gives FAIL. Lines ["X", "a", "b"] give ResultCode X with data a and b.
            ResultCode code = lines.isEmpty() ? ResultCode.FAIL : ResultCode.valueOf(lines.remove(0).trim());
            return new ActivationResult(code, lines.toArray(new String[0]));
        } catch (Exception e) {
            Logger.warn("Request " + request.getName() + " failed: " + e);
            // Empty data rather than null, so callers can read getData without a null check.
            return new ActivationResult(ResultCode.FAIL, new String[0]);
        }
    }
}
