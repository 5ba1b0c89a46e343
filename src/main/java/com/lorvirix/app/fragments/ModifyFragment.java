package com.lorvirix.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirix.app.LBGApplication;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;
import com.lorvirix.app.modeldata.Profile;
import com.lorvirix.app.webservices.MyJsonHTTPHandler;
import com.lorvirix.app.webservices.WebserviceUsers;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

import storage.PhotoStorage;

/**
 * Edits the current user's profile, opened from ProfilFragment's "modify": the avatar, the extra
 * photos, job, company and description. Every change the server accepts is copied into the cached
 * Profile. Avatar and photo changes are broadcast as "Avatar" (extra "Avatar" the url, "POSITION"
 * the photo's place in the profile pager from 1, absent for the avatar), which refreshes the
 * drawer and the profile pager.
 * A tap on a photo picks a new picture, a long tap on a photo deletes it.
 */
public class ModifyFragment extends Fragment {

    /** Extra photos after the avatar. */
    private static final int PHOTO_COUNT = 4;
    private static final int REQUEST_AVATAR = 20;
    /** REQUEST_PHOTO + the slot index. */
    private static final int REQUEST_PHOTO = 10;

    private ImageView avatar;
    private ImageView[] photos = new ImageView[PHOTO_COUNT];
    private EditText et_job, et_company, et_description;
    /** Calls of the save still waiting for the server. */
    private int pendingSaves;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touching outside the fields closes the keyboard.
        ((NavigationActivity) getActivity()).setupUI(view);

        avatar = (ImageView) view.findViewById(R.id.modify_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_AVATAR);
            }
        });

        int[] ids = {R.id.modify_photo_0, R.id.modify_photo_1, R.id.modify_photo_2, R.id.modify_photo_3};
        for (int i = 0; i < PHOTO_COUNT; i++) {
            final int slot = i;
            photos[i] = (ImageView) view.findViewById(ids[i]);
            photos[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(REQUEST_PHOTO + slot);
                }
            });
            photos[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return deletePhoto(slot);
                }
            });
        }

        et_job = (EditText) view.findViewById(R.id.modify_job);
        et_company = (EditText) view.findViewById(R.id.modify_company);
        et_description = (EditText) view.findViewById(R.id.modify_description);

        Profile user = getUser();
        if (user.getJob() != null)
            et_job.setText(user.getJob().trim());
        if (user.getCompany() != null)
            et_company.setText(user.getCompany().trim());
        if (user.getDescription() != null)
            et_description.setText(user.getDescription());

        view.findViewById(R.id.modify_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTexts();
            }
        });

        showImages();
    }

    private Profile getUser() {
        return ((LBGApplication) getActivity().getApplication()).getCurrentUser();
    }

    /**
     * The avatar, then one slot per photo of the profile; empty slots show the "add" sign.
     */
    private void showImages() {
        Profile user = getUser();
        load(user.getAvatar(), avatar, R.drawable.shortlist_picture);

        List<String> urls = user.getPhotos();
        for (int i = 0; i < PHOTO_COUNT; i++) {
            String url = (urls != null && i < urls.size()) ? urls.get(i) : null;
            load(url, photos[i], R.drawable.vector_drawable_add);
        }
    }

    private void load(String url, ImageView view, int empty) {
        if (url != null && url.length() > 0 && !url.equals("null")) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getActivity()).load(url).fit().centerCrop().into(view);
        } else {
            Picasso.with(getActivity()).cancelRequest(view);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(empty);
        }
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.modify_pick)), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_AVATAR) {
            upload(data.getData(), -1);
        } else if (requestCode >= REQUEST_PHOTO && requestCode < REQUEST_PHOTO + PHOTO_COUNT) {
            upload(data.getData(), requestCode - REQUEST_PHOTO);
        }
    }

    /**
     * Sends the picture to the photo storage, then gives its url to the server as the avatar
     * (slot -1) or as the photo of that slot.
     */
    private void upload(Uri uri, final int slot) {
        Toast.makeText(getActivity(), R.string.modify_uploading, Toast.LENGTH_SHORT).show();

        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getActivity().getContentResolver().getType(uri));
        if (extension == null) {
            extension = "jpg";
        }
        String key = "user-" + getUser().getId() + "-" + System.currentTimeMillis() + "." + extension;

        PhotoStorage.upload(getActivity(), uri, key, new PhotoStorage.Callback() {
            @Override
            public void onSuccess(String url) {
                if (getActivity() == null || getView() == null) {
                    return;
                }
                if (slot == -1) {
                    postAvatar(url);
                } else {
                    postPhoto(url, slot);
                }
            }

            @Override
            public void onError(String message) {
                failed(message);
            }
        });
    }

    private void postAvatar(final String url) {
        WebserviceUsers.setAvatar(getActivity(), url, new ModifyHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null || getView() == null) {
                    return;
                }
                getUser().setAvatar(url);
                showImages();

                // No POSITION: the avatar.
                Intent intent = new Intent("Avatar");
                intent.putExtra("Avatar", url);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
    }

    private void postPhoto(final String url, int slot) {
        Profile user = getUser();
        List<String> urls = user.getPhotos();
        // A filled slot is replaced in place; an empty one is added after the photos.
        final int position = Math.min(slot, urls.size());
        final Integer replacedId = slot < urls.size() ? user.getPhotos_id().get(slot) : null;

        // The order is the photo's place in the profile pager, where the avatar is 0.
        final int order = position + 1;

        WebserviceUsers.postPhoto(getActivity(), url, order, new ModifyHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (getActivity() == null || getView() == null) {
                    return;
                }
                Profile user = getUser();
                user.changePhoto(position, url);
                user.changePhotoId(position, response.optInt("id"));
                // The photo it replaces goes from the server too.
                if (replacedId != null) {
                    WebserviceUsers.deletePhoto(getActivity(), replacedId, new MyJsonHTTPHandler());
                }
                showImages();

                Intent intent = new Intent("Avatar");
                intent.putExtra("Avatar", url);
                intent.putExtra("POSITION", order);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Deletes the photo of a filled slot; an empty slot does nothing (false, so the long tap is
     * not consumed).
     */
    private boolean deletePhoto(final int slot) {
        Profile user = getUser();
        if (slot >= user.getPhotos().size()) {
            return false;
        }
        final int photoId = user.getPhotos_id().get(slot);

        WebserviceUsers.deletePhoto(getActivity(), photoId, new ModifyHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                deleted(photoId, slot);
            }
        });
        return true;
    }

    private void deleted(int photoId, int slot) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        getUser().removePhoto(photoId);
        showImages();

        Intent intent = new Intent("Avatar");
        intent.putExtra("POSITION", slot + 1);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Sends job and company, and the description, when they differ from the profile; goes back to
     * the profile once the server took them.
     */
    private void saveTexts() {
        final Profile user = getUser();
        final String job = et_job.getText().toString().trim();
        final String company = et_company.getText().toString().trim();
        final String description = et_description.getText().toString().trim();

        boolean jobChanged = !job.equals(user.getJob() == null ? "" : user.getJob().trim())
                || !company.equals(user.getCompany() == null ? "" : user.getCompany().trim());
        boolean descriptionChanged = !description.equals(user.getDescription() == null ? "" : user.getDescription());

        NavigationActivity.hideSoftKeyboard(getActivity());
        if (!jobChanged && !descriptionChanged) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        pendingSaves = (jobChanged ? 1 : 0) + (descriptionChanged ? 1 : 0);

        if (jobChanged) {
            WebserviceUsers.updateJobCompany(getActivity(), job, company, new ModifyHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    user.setJob(job);
                    user.setCompany(company);
                    saved();
                }
            });
        }

        if (descriptionChanged) {
            WebserviceUsers.updateDescription(getActivity(), description, new ModifyHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    user.setDescription(description);
                    saved();
                }
            });
        }
    }

    private void saved() {
        if (pendingSaves <= 0) return;
        pendingSaves--;
        if (pendingSaves > 0 || getActivity() == null || getView() == null) {
            return;
        }
        showInProfil();
        Toast.makeText(getActivity(), R.string.modify_saved, Toast.LENGTH_SHORT).show();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The profile screen under this one reads job, company and description only when its view is
     * made: its texts are set here from the cached profile.
     */
    private void showInProfil() {
        Fragment profil = getActivity().getSupportFragmentManager().findFragmentByTag("ProfilFragment");
        if (profil == null || profil.getView() == null) {
            return;
        }
        Profile user = getUser();
        TextView job = (TextView) profil.getView().findViewById(R.id.job);
        TextView company = (TextView) profil.getView().findViewById(R.id.company);
        TextView about = (TextView) profil.getView().findViewById(R.id.about);
        if (job != null)
            job.setText(user.getJob());
        if (company != null)
            company.setText(user.getCompany());
        if (about != null)
            about.setText(user.getDescription());
    }

    /**
     * A refusal of the server ends the upload or the save, and is told in a Toast.
     */
    private class ModifyHandler extends MyJsonHTTPHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            failed(responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            failed(null);
        }
    }

    private void failed(String message) {
        pendingSaves = 0;
        if (getActivity() == null || getView() == null) {
            return;
        }
        String text = getString(R.string.modify_failed);
        if (message != null && message.length() > 0) {
            text = text + " : " + message;
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
