/*
 * Shows a PDF given by URL inside a HomeFragment. onCreate adds a scheme to the URL argument if
 * needed, and onCreateView inflates the PDFView and starts DownloadFileFromURL. That task copies
 * the response into the app-private file temp.pdf off the main thread. On success, onPostExecute
 * hides the progress indicator and openLocalPdfFile loads that file into the view, registering
 * this fragment as the page-change, load and page-error listener. mPdfUrl, isPdfShare and
 * pageNumber are shared between these steps, and the inherited parentActivity is told through
 * setPdfReadyToShare whether the document can be shared.
 */
package com.jalrotec.tac.pdf;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.jalrotec.tac.R;
import com.jalrotec.tac.common.fragment.HomeFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * A {@link HomeFragment} subclass that downloads a PDF and shows it.
 * Use the {@link PdfViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PdfViewFragment extends HomeFragment implements OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener {

    /**
     * Tag for every log call in this fragment and its task.
     */
    private static final String TAG = "PDF_VIEW";

    // the fragment initialization parameters
    private static final String ARG_PDF_URL = "pdf_url";
    /**
     * Same text as ParserConstants.PDF_SHARE.
     */
    private static final String ARG_PDF_SHARE = "pdf_share";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Assigned in onCreateView; any use before that point would hit null.
     */
    private PDFView mPdfView;

    /**
     * Stays null when the argument is missing or empty, which makes onCreateView skip the
     * download.
     */
    private String mPdfUrl;



    private OnFragmentInteractionListener mListener;

    /**
     * Zero-based page index used as the starting page on load and updated by onPageChanged; it is
     * auto-unboxed when passed to defaultPage.
     */
    Integer pageNumber = 0;

    /**
     * Remains false until onCreate reads the argument, so the empty-URL branch passes false.
     */
    boolean isPdfShare = false;

    public PdfViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * fragment using the provided parameters.

     * @return A new instance of fragment PdfViewFragment.
     */
    public static PdfViewFragment newInstance(String url,boolean isShare) {
        PdfViewFragment fragment = new PdfViewFragment();
        // Arguments go in a Bundle so the platform can restore them when it recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PDF_URL, url);
        args.putBoolean(ARG_PDF_SHARE, isShare);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String pdfUrl = getArguments().getString(ARG_PDF_URL);

            if (pdfUrl != null && !pdfUrl.isEmpty()) {
                if(!pdfUrl.startsWith("http"))
                {
                    if (URLUtil.isHttpUrl(pdfUrl)){
                        pdfUrl = "http://"+pdfUrl;
                    }
                    else {
                        pdfUrl = "https://"+pdfUrl;
                    }

                }
                // Read only when a URL is present.
                isPdfShare = getArguments().getBoolean(ARG_PDF_SHARE);
                mPdfUrl = pdfUrl;
            }else {
                // A missing or empty URL tells the activity nothing is ready to share, and the
                // view stays blank.
                parentActivity.setPdfReadyToShare(false,isPdfShare);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        mPdfView = view.findViewById(R.id.pdfView);
        mPdfView.setBackgroundColor(Color.WHITE);

        // Without a URL nothing is downloaded and the PDF view stays empty.
        if (mPdfUrl!=null) {
            downloadPdf();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAppStateCall() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    @Override
    public void loadComplete(int nbPages) {
        // Runs after the document loads, through onLoad(this); it logs the metadata at error level
        // and then walks the bookmarks.
        PdfDocument.Meta meta = mPdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());

        // Top-level bookmarks get the prefix "-".
        printBookmarksTree(mPdfView.getTableOfContents(), "-");
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based, so the first of 12 pages shows the toast "1 / 12".
        pageNumber = page;
        setTitle(String.format("%s / %s", page + 1, pageCount));
    }

    /**
     * Each nesting level adds one "-": top level "-", children "--", grandchildren "---".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    public void setTitle(String title)
    {
        // Shows the text as a short toast instead of setting any title.
        Toast.makeText(getContext(),title,Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void downloadPdf()
    {
        // The task's result reaches onPostExecute on the main thread, where the view is loaded.
        new DownloadFileFromURL().execute(mPdfUrl);
    }

    private void openLocalPdfFile()
    {
        String path = Environment.getExternalStorageDirectory().toString()+"/"+"temp.pdf";
        Log.d(TAG, "openLocalPdfFile: "+path);
        Uri uri =  Uri.fromFile(new File(path));
        Uri myPdfUri = null;
        try {
            File dest = null;
            // getFilesDir()/temp.pdf is the file that openFileOutput("temp.pdf", MODE_PRIVATE)
            // wrote in doInBackground, so the download must finish before this runs.
            dest = new File(getActivity().getFilesDir(),"temp.pdf");
            myPdfUri = Uri.fromFile(dest);

            // Any exception, such as getActivity() returning null after detach, is only printed,
            // and the view stays blank.
            displayFromUri(myPdfUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayFromUri(Uri uri) {
        Log.d(TAG, "displayFromUri: "+uri.getPath());
        // Reopens at pageNumber, fits each page to the view width and routes page, load and error
        // events back to this fragment.
        mPdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(getContext()))
                .spacing(10) // in dp
                .onPageError(this)
                .pageFitPolicy(FitPolicy.WIDTH)
                .load();
        // Called once load() returns, regardless of whether loadComplete or onPageError fires
        // afterwards.
        parentActivity.setPdfReadyToShare(true,isPdfShare);



    }

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show progress
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts; onPostExecute hides the
            // indicator again.
            parentActivity.showProgress(true);
        }


        @Override
        protected String doInBackground(String... urls) {
            int count;
            try {
                // The content length and the bytes come from the same connection.
                URL url = new URL(urls[0]);
                // The content length and the stream come from this one connection.
                URLConnection connection = url.openConnection();
                connection.connect();
                // Get file length
                int lengthOfFile = connection.getContentLength();

                // Input stream to read file and output stream to write file, both closed when the
                // copy ends or fails
                try (InputStream input = new BufferedInputStream(connection.getInputStream(),
                        8192);
                     OutputStream output = getActivity().openFileOutput("temp.pdf",Context.MODE_PRIVATE)) {
                    // Reads in 1024-byte chunks; count holds the bytes actually read, which can be
                    // fewer, and only that many are written.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        // total is a long, so total*100 cannot overflow for large files; for a
                        // 512000-byte file, after 256000 bytes the percentage is 256000*100/512000
                        // = 50.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress(""+(int)((total*100)/lengthOfFile));

                        // Writing data to file
                        output.write(data, 0, count);
                    }

                    // Flushing output
                    output.flush();
                }

            } catch (Exception e) {
                // The failure is logged and handed to onPostExecute, which then opens no file.
                Log.e("Error: ", e.getMessage());
                // A non-null result is how onPostExecute tells failure from success.
                return e.toString();
            }

            // null means the download succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task
         * Hide progress and open the downloaded file, or on an error leave the view blank and
         * the PDF not ready to share
         * **/
        @Override
        protected void onPostExecute(String error) {
            // The progress indicator is hidden on both success and failure.
            parentActivity.showProgress(false);
            if (error != null) {
                parentActivity.setPdfReadyToShare(false,isPdfShare);
                return;
            }
            openLocalPdfFile();
        }

    }

}
