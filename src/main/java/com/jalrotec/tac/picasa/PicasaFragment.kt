/*
 * Shows an album's photos in a three-column grid. onCreate reads the album ID from the arguments
 * that newInstance sets. onCreateView builds the grid and starts the load, which shows the
 * progress view and sends that ID and the stored Google Photos access token to getGooglePhotos.
 * The callback hides the progress view and then either fills the grid through parsePhotos or shows
 * a toast.
 */
package com.jalrotec.tac.picasa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalrotec.tac.R
import com.jalrotec.tac.app.AppCore
import com.jalrotec.tac.app.AsyncCallback
import com.jalrotec.tac.app.DataSource
import com.jalrotec.tac.common.fragment.HomeFragment
import com.jalrotec.tac.constants.AppConstants

import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the photos of one album in a grid. The album comes from the server's getGooglePhotos call.
 */
class PicasaFragment : HomeFragment() {

    private var albumId: String? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the fragment was built without newInstance, and the request map then
        // holds null for album_id.
        albumId = arguments?.getString(ARG_ALBUM_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_picasa, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = GridLayoutManager(context, COLUMNS)
        loadAlbum()
        return view
    }

    private fun loadAlbum() {
        parentActivity.showProgress(true)
        val params = HashMap<String, String?>()
        params["album_id"] = albumId
        // When appSettings is null the token entry is null too.
        params["access_token"] = AppCore.getInstance().appSettings?.googlePhotosAccessToken
        DataSource.getInstance().getGooglePhotos(AppConstants.GOOGLE_PHOTOS_URL, params, object : AsyncCallback<String>() {
            override fun onResult(result: String?) {
                parentActivity.showProgress(false)
                try {
                    // A null result becomes an empty string, which JSONObject rejects with a
                    // JSONException. So it ends in the error toast, the same as a bad status or a
                    // missing field.
                    recyclerView?.adapter = PicasaItemAdapter(context, parsePhotos(JSONObject(result ?: "")))
                } catch (e: JSONException) {
                    showError(e.message)
                }
            }

            override fun onError(error: String?, t: Throwable?) {
                parentActivity.showProgress(false)
                showError(error)
            }
        })
    }

    private fun showError(message: String?) {
        // The fragment may be detached by the time the callback runs, and with no context the
        // error is dropped.
        if (context != null)
            Toast.makeText(context, message ?: "Unable to load data.", Toast.LENGTH_LONG).show()
    }

    companion object {

        private const val ARG_ALBUM_ID = "album_id"
        private const val COLUMNS = 3

        @JvmStatic
        fun newInstance(albumId: String): Fragment {
            val fragment = PicasaFragment()
            val args = Bundle()
            args.putString(ARG_ALBUM_ID, albumId)
            fragment.arguments = args
            return fragment
        }

        /**
         * {"status":1,"data":[{"url"},...]} gives one item per photo; any other status throws with
         * the server's message.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePhotos(response: JSONObject): List<MediaContent> {
            // optInt gives 0 when status is absent or not a number, so such a response counts as a
            // failure.
            if (response.optInt("status") != 1)
                throw JSONException(response.optString("message", "Unable to load data."))
            val data = response.getJSONArray("data")
            // The items keep the order of the data array, and an empty array gives an empty grid.
            // A photo without a url string makes getString throw, which fails the whole list.
            return (0 until data.length()).map { MediaContent(data.getJSONObject(it).getString("url")) }
        }
    }
}
