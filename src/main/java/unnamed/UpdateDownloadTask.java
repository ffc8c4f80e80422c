/*
 * Downloads a file over HTTP on a background thread into a given folder while showing a horizontal
 * progress dialog, and resumes an interrupted download from a sidecar ".inf" file that records the
 * bytes already written and the expected total. doInBackground passes the URL and save folder to
 * downloadFile. Its return value (a path, null, or the marker "No Room") decides what
 * onPostExecute does: show a failure toast and optionally finish the Activity, or delete the
 * sidecar and hand the file to ApkInstaller.install. The dialog built in onPreExecute is reused by
 * downloadFile and onProgressUpdate, which rely on AsyncTask running onPreExecute first.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class UpdateDownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;

    private ProgressDialog progressDialog;

    /**
     * When true, a failed download finishes the Activity, so context must then be an Activity or
     * the cast in onPostExecute throws.
     */
    private boolean finishOnError;

    public UpdateDownloadTask(Context context,  boolean finishOnError) {
        this.context = context;
        this.finishOnError = finishOnError;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新的版本,请稍候...");
        progressDialog.setCancelable(false);
        // Progress is shown in KB because setMax and onProgressUpdate both divide byte counts by
        // 1024.
        progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        String filePath = null;
        try {
            // params[0] is the URL and params[1] the target folder, so fewer than two params
            // throws. An IOException leaves filePath null, which onPostExecute reports as a
            // failure.
            filePath = downloadFile(params[0], params[1]);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return filePath;
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Null covers every failure, such as a network error or an answer other than 200 or 206.
        // "No Room" is the marker downloadFile returns when free space is too small.
        if (filePath == null) {
            Toast toast = Toast.makeText(context, "下载失败，请稍后再试!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (finishOnError)
                ((Activity) context).finish();
        } else if ("No Room".equals(filePath)) {
            Toast toast = Toast.makeText(context, "存储空间不足，下载失败!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (finishOnError)
                ((Activity) context).finish();
        } else {
            // the resume info file is no longer needed once the download is complete
            File resFile = new File(filePath + ".inf");
            if (resFile.exists()) {
                if (!resFile.delete()) {
                    resFile.deleteOnExit();
                }
            }

            ApkInstaller.install(context,new File(filePath));


        }

        // The dialog is dismissed on every branch, success or failure.
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Bytes are converted to KB for display, e.g. 10240 bytes shows as 10 against a maximum of
        // fileSize/1024.
        progressDialog.setProgress(values[0]/1024);
    }

    private String downloadFile(String strURL, String savePath) throws IOException {
        String result = "";
        String filePath = null;


        // The file name is guessed from the URL, so the same URL maps to the same file and sidecar
        // on every run, which is what lets a later call resume.
        String filename = URLUtil.guessFileName(strURL, null, MimeTypeMap.getFileExtensionFromUrl(strURL));

        filePath = savePath+File.separator+filename;

        String filePathInf = filePath + ".inf";

        int resCode = -1;

        long alreadyDownload = 0;
        long fileSize = 0;

        boolean append = isResumable(filePathInf, filePath);

        if (append) {

            // Sidecar lines are joined with ";" so each "key=value" can be cut at the next ";".
            // For example, "alreadyDownload=2048;fileSize=8192;Last-Modified=...;" yields 2048 and
            // 8192, and a missing key leaves its value at 0.
            InputStreamReader isReader = new InputStreamReader(new FileInputStream(filePathInf));
            BufferedReader bReader = new BufferedReader(isReader);
            StringBuilder sBuilder = new StringBuilder();
            String line;

            while ((line = bReader.readLine()) != null) {
                sBuilder.append(line).append(";");
            }

            isReader.close();

            result = sBuilder.toString();
            Log.v("", result);

            String key = "alreadyDownload=";

            int start = result.indexOf(key);
            if (start != -1) {
                start += key.length();
                int end = result.indexOf(";", start) == -1 ? result.length() : result.indexOf(";", start);
                alreadyDownload = Long.parseLong(result.substring(start, end));
            }

            key = "fileSize=";
            start = result.indexOf(key);
            if (start != -1) {
                start += key.length();
                int end = result.indexOf(";", start) == -1 ? result.length() : result.indexOf(";", start);
                fileSize = Long.parseLong(result.substring(start, end));
            }

        }

        URL url = new URL(strURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

        httpConn.setConnectTimeout(5 * 1000);
        httpConn.setRequestMethod("GET");
        httpConn.setRequestProperty("Connection", "Keep-Alive");

        if (append) {
            // A resumed download asks only for the remaining bytes, e.g. alreadyDownload 2048 and
            // fileSize 8192 give "bytes=2048-8191".
            String range = "bytes=" + alreadyDownload + "-" + (int)(fileSize - 1);
            httpConn.setRequestProperty("Range", range);
        } else {
            // A fresh download takes its expected total from the Content-Length header.
            fileSize = httpConn.getContentLength();
        }

        progressDialog.setMax((int)(fileSize/1024));


        File resFile = new File(filePath);
        // A file already at the expected size counts as finished and is returned without reading
        // the response.
        if (resFile.exists() && resFile.length() == fileSize) {
            httpConn.disconnect();
            return filePath;
        }
        // Only the bytes still missing have to fit into the target folder's free space.
        if (fileSize - alreadyDownload > new File(savePath).getFreeSpace()) {
            httpConn.disconnect();
            return "No Room";
        }

        resCode = httpConn.getResponseCode();

        Log.v("Http", "resCode: " + resCode);

        // 206 means the server honoured the range, so bytes are appended to the existing file. 200
        // means a full body, so the file is overwritten from the start.
        if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_PARTIAL) {
            if (resCode == HttpURLConnection.HTTP_OK) {
                // A 200 answer carries the whole file, whatever range was asked for.
                append = false;
                alreadyDownload = 0;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new BufferedInputStream(httpConn.getInputStream());
                out = new BufferedOutputStream(new FileOutputStream(resFile, append));

                // The counter starts at the resumed offset so that published progress covers the
                // whole file, not just this request.
                int current = (int) alreadyDownload;
                int k = -1;
                byte[] datum = new byte[1024 * 4];
                while ((k = in.read(datum)) != -1) {
                    out.write(datum, 0, k);
                    current += k;
                    publishProgress(current);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                httpConn.disconnect();
                if (out != null) out.close();
                if (in != null) in.close();


                // After a read or write error, the size actually on disk (not the counter) is
                // saved as the resume point, together with the total and the current date. The
                // partial file is kept so the next call can resume, and null is returned.
                long downloaded = new File(filePath).length();

                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePathInf));

                // 已下载的文件大小
                writer.write("alreadyDownload=" + downloaded + "\n");
                // 需要下载的文件的文件大小
                writer.write("fileSize=" + fileSize + "\n");
                // 文件的最后修改日期
                Calendar cal = Calendar.getInstance();
                writer.write("Last-Modified=" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1)
                        + "-" + cal.get(Calendar.DAY_OF_MONTH) + "\n");

                writer.flush();
                writer.close();

                filePath = null;
            }
        } else {
            filePath = null;
        }

        return filePath;
    }

    /**
     * A download is resumable only when both the sidecar and the partial file exist. A sidecar
     * without its file is stale, so it is deleted (or scheduled for deletion at exit) and the next
     * run starts from zero.
     */
    private boolean isResumable(String filePathInf, String filePath) {

        boolean res = false;

        File fileInf = new File(filePathInf);

        if (fileInf.exists()) {
            File fileApk = new File(filePath);
            if (!fileApk.exists()) {
                if (!fileInf.delete()) {
                    fileInf.deleteOnExit();
                }

            } else {
                res = true;
            }
        }
        return res;
    }
}
