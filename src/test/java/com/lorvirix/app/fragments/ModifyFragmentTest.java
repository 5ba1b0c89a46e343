/*
 * Drives the profile editor end to end under Robolectric. One test checks that a Profile copied
 * through a Parcel still drops a photo by id. The other logs in as a fresh user, opens the own
 * profile and then the editor, and changes photos, avatar and texts. Image picks are simulated by
 * taking the chooser intent that the tapped view starts and answering it with a temporary 4x4 PNG
 * file. After each change the test polls with TestSupport.waitFor until the current user and the
 * profile pager agree, then reads user/me from the API named by the lorvirix.api system property
 * to see what the server stored.
 */
package com.lorvirix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirix.app.AppTestCase;
import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.TestSupport;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Profile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ModifyFragmentTest extends AppTestCase {

    /**
     * Set in editsTextsPhotosAndAvatar; pick reads it through shadowOf to take the started
     * activity and answer it.
     */
    private NavigationActivity activity;
    /**
     * Root view of the shown ModifyFragment; pick looks up the tapped view here, so it must be
     * assigned before pick runs.
     */
    private View modify;

    /** Taps the image, then answers the picker with a PNG file. */
    private void pick(int id) throws Exception {
        modify.findViewById(id).performClick();
        // The click must have started an activity for result; reusing that exact intent is what
        // lets receiveResult route the answer back to the same request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("pick", ".png");
        // A real encoded image, so whatever decodes the picked file receives valid PNG bytes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * GETs user/me with the token as Authorization header and parses the whole body; the \A
     * delimiter makes Scanner.next return the entire stream as one token.
     */
    private static JSONObject me(String token) throws Exception {
        URLConnection c = new URL(System.getProperty("lorvirix.api") + "user/me").openConnection();
        c.setRequestProperty("Authorization", token);
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aParceledProfileStillRemovesItsPhotos() throws Exception {
        // Photo 7 maps to /a.png and photo 8 to /b.png; removing 7 from the unparceled copy must
        // leave only /b.png and 8, which shows that paths and ids survive the parcel round trip in
        // matching order.
        Profile profile = Profile.buildFromJSON(new JSONObject("{\"id\": 1, \"photos\": [{\"id\": 7, \"photo\": \"/a.png\"}, {\"id\": 8, \"photo\": \"/b.png\"}]}"));
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Rewinds before reading, otherwise createFromParcel would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        Profile copy = Profile.CREATOR.createFromParcel(parcel);
        copy.removePhoto(7);
        assertEquals("[/b.png] [8]", copy.getPhotos() + " " + copy.getPhotos_id());
    }

    @Test
    public void editsTextsPhotosAndAvatar() throws Exception {
        String token = TestSupport.newUser();
        activity = TestSupport.openAs(token);
        Profile user = ((LBGApplication) activity.getApplication()).getCurrentUser();
        activity.onProfileClick(null);
        View profil = EventFragmentTest.shown(activity, "ProfilFragment");
        ViewPager pager = (ViewPager) profil.findViewById(R.id.profil_pager);
        // The profile view and its pager stay referenced, so later checks can see them refresh
        // behind the editor.
        profil.findViewById(R.id.modify).performClick();
        modify = EventFragmentTest.shown(activity, "ModifyFragment");

        pick(R.id.modify_photo_0);
        TestSupport.waitFor(() -> user.getPhotos().size() == 1);
        pick(R.id.modify_photo_1);
        // The pager shows the avatar plus each photo, so two photos give a count of 3.
        TestSupport.waitFor(() -> user.getPhotos().size() == 2 && pager.getAdapter().getCount() == 3);
        // Remembered because deleting slot 0 must move this photo to the first place on the
        // server.
        String second = user.getPhotos().get(1);
        // A long click on a photo slot deletes it: one photo remains and the pager drops to 2
        // pages.
        modify.findViewById(R.id.modify_photo_0).performLongClick();
        TestSupport.waitFor(() -> user.getPhotos().size() == 1 && pager.getAdapter().getCount() == 2);
        pick(R.id.modify_photo_1);
        TestSupport.waitFor(() -> user.getPhotos().size() == 2);
        ImageView photo = (ImageView) modify.findViewById(R.id.modify_photo_1);
        // Waits for the new image to be drawn in the second slot before querying the server, so
        // the upload has finished.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // The server keeps both photos, in the app's order (it used to let the last replace one).
        JSONArray photos = me(token).getJSONArray("photos");
        assertEquals(second, photos.getJSONObject(0).getString("photo"));
        assertEquals(user.getPhotos().get(1), photos.getJSONObject(1).getString("photo"));

        pick(R.id.modify_avatar);
        // The avatar contains /storage/ once the upload's answer has replaced the local value.
        TestSupport.waitFor(() -> user.getAvatar().contains("/storage/"));
        assertEquals(user.getAvatar(), me(token).getString("avatar"));

        ((EditText) modify.findViewById(R.id.modify_job)).setText("Luthier");
        ((EditText) modify.findViewById(R.id.modify_company)).setText("Atelier");
        ((EditText) modify.findViewById(R.id.modify_description)).setText("Bonjour");
        // Saving closes the editor, and the profile behind it must then show the new texts.
        modify.findViewById(R.id.modify_save).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ModifyFragment") == null);
        assertEquals("Luthier Atelier Bonjour", text(profil, R.id.job) + " " + text(profil, R.id.company) + " " + text(profil, R.id.about));
        // The server's job field joins job and company with @, so Luthier and Atelier come back as
        // Luthier@Atelier.
        assertEquals("Luthier@Atelier Bonjour", me(token).getString("job") + " " + me(token).getString("description"));
    }
}
