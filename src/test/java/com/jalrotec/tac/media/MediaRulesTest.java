/*
 * Checks the pure rules behind the media screens, with no screen involved. Video ids come from
 * watch links (with the v parameter anywhere in the query), short links, embed links and bare ids.
 * Playlist ids come from the list parameter or a bare id. The album answer becomes a list of
 * photos in the order of its data array. A refused answer (status 0) throws a JSONException that
 * carries the server's message.
 */
package com.jalrotec.tac.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalrotec.tac.picasa.MediaContent;
import com.jalrotec.tac.picasa.PicasaFragment;
import com.jalrotec.tac.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the media screens rest on: ids from YouTube links and the album's answer. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

	@Test
	public void videoIdFromEachLinkForm() {
		// Any query parameters after the id (here &t=42s) are dropped, and v need not be the first
		// parameter.
		assertEquals("abc123", StringUtils.getVideoIDFromYouTubeLink("https://www.youtube.com/watch?v=abc123&t=42s"));
		assertEquals("abc123", StringUtils.getVideoIDFromYouTubeLink("https://www.youtube.com/watch?feature=share&v=abc123"));
		assertEquals("abc123", StringUtils.getVideoIDFromYouTubeLink("https://youtu.be/abc123?t=5"));
		assertEquals("abc123", StringUtils.getVideoIDFromYouTubeLink("https://www.youtube.com/embed/abc123"));
		// A bare id with surrounding spaces is trimmed and returned as it is.
		assertEquals("abc123", StringUtils.getVideoIDFromYouTubeLink(" abc123 "));
	}

	@Test
	public void playlistIdFromALinkWithAList() {
		assertEquals("PLtacSample", StringUtils.getVideoListIDFromYouTubeLink("https://www.youtube.com/playlist?list=PLtacSample"));
		// In a watch link that also names a playlist, the list parameter wins over v and index.
		assertEquals("PLtacSample", StringUtils.getVideoListIDFromYouTubeLink("https://www.youtube.com/watch?v=abc123&list=PLtacSample&index=2"));
		assertEquals("PLtacSample", StringUtils.getVideoListIDFromYouTubeLink("PLtacSample"));
	}

	@Test
	public void albumAnswerGivesThePhotosInOrder() throws JSONException {
		// The second photo has no title and is still kept, so a title is optional, and album_title
		// does not affect the list.
		List<MediaContent> photos = PicasaFragment.parsePhotos(new JSONObject(
				"{\"status\":1,\"album_title\":\"A\",\"data\":[{\"url\":\"http://h/1.png\",\"title\":\"one\"},{\"url\":\"http://h/2.png\"}]}"));
		assertEquals(2, photos.size());
		assertEquals("http://h/1.png", photos.get(0).getStrUrl());
		assertEquals("http://h/2.png", photos.get(1).getStrUrl());
	}

	@Test
	public void refusedAlbumGivesTheServersMessage() {
		// fail() runs only if parsePhotos returns normally. Status 0 must throw instead, with the
		// "message" field as the exception text.
		try {
			PicasaFragment.parsePhotos(new JSONObject("{\"status\":0,\"message\":\"Album not found: x\"}"));
			fail();
		} catch (JSONException e) {
			assertEquals("Album not found: x", e.getMessage());
		}
	}
}
