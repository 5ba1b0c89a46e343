/*
 * Renders a RecyclerView of share buttons, one per ShareItem, and sends a link through the channel
 * each button stands for. The adapter holds the item list plus one link and one caption, set
 * through setUrl and setInfos. onBindViewHolder copies both into each holder before setData wires
 * the click handler, so new values reach a row only when it is next bound. Each click dispatches
 * on the item's tag, a string resource id, to a Facebook dialog or API post, a package-targeted
 * send intent, a view intent, an email chooser or the clipboard. The adapter's context must be a
 * NavigationActivity, since binding casts it.
 */
package com.lorvirix.app.adapters;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorvirix.app.R;
import com.lorvirix.app.activities.NavigationActivity;

import java.util.List;

public class ShareRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShareItem> datas;
    private Context context;
    /**
     * Link and caption used by every row; both stay null until the setters run, and they are
     * copied into each holder at bind time.
     */
    private String url;
    private String infos;

    /**
     * Describes one share button: drawable is the resource drawn above the label, color is a
     * background color where 0 selects the bordered white drawable, and tag is a string resource
     * id that picks the share action in the click handler.
     */
    public static class ShareItem {

        private int drawable;
        private String name;
        private int color;
        private int tag;

        public ShareItem(int drawable, String name, int color, int tag) {
            this.drawable = drawable;
            this.name = name;
            this.color = color;
            this.tag  = tag;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private Button main_view;
        /**
         * Per-holder copies of the adapter's link and caption; the click listener reads these
         * fields when clicked, not when bound.
         */
        private String url;
        private String infos;

        public ViewHolder(View itemView) {
            super(itemView);
            main_view = (Button) itemView;
        }

        public void setData(final ShareRecyclerAdapter.ShareItem shareItem, final NavigationActivity context) {
            main_view.setText(shareItem.name);
            // Places the icon on top of the label; the zeros leave the other three sides without a
            // drawable.
            main_view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, shareItem.drawable, 0, 0);
            // Both branches set a background because holders are recycled: a row with color 0 must
            // drop a color that a previous item may have left.
            if (shareItem.color != 0) {
                main_view.setBackgroundColor(shareItem.color);
            }
            else {
                main_view.setBackground(context.getResources().getDrawable(R.drawable.bg_border_white));
            }
            main_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share;
                    Uri uri;
                    // The tag must equal one of the R.string ids below; any other value makes the
                    // click do nothing.
                    switch (shareItem.tag) {
                        case R.string.facebook:
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentTitle(infos)
                                    .setContentUrl(Uri.parse(url))
                                    .build();
                            // Prefers the interactive dialog; when it cannot be shown, the link is
                            // posted directly through ShareApi with no result callback.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareDialog shareDialog = new ShareDialog(context);
                                shareDialog.show(content);
                            }
                            else {
                                    ShareApi.share(content, null);
                            }
                            break;
                        case R.string.messenger:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, infos + " " + url);
                            sendIntent.setType("text/plain");
                            // Restricting the intent to the Messenger package skips the system
                            // chooser; if that app is absent, startActivity throws
                            // ActivityNotFoundException, which is caught below to show a toast.
                            sendIntent.setPackage("com.facebook.orca");

                            try {
                                context.startActivity(sendIntent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(context, "Please Install Facebook Messenger", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.string.whatsapp:
                            Intent sendIntent2 = new Intent();
                            sendIntent2.setAction(Intent.ACTION_SEND);
                            sendIntent2.putExtra(Intent.EXTRA_TEXT, infos + " " + url);
                            sendIntent2.setType("text/plain");
                            // Same flow as Messenger, but targeted at the WhatsApp package, with
                            // the same caption, space, link text.
                            sendIntent2.setPackage("com.whatsapp");

                            try {
                                context.startActivity(sendIntent2);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(context, "Please Install WhatsApp", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.string.twitter:
                            uri = Uri.parse("https://twitter.com/intent/tweet");
                            share = new Intent(Intent.ACTION_VIEW, uri);
                            share.putExtra("text", infos + " " + url);
                            context.startActivity(share);
                            break;
                        case R.string.email:
                            // The mailto URI with an empty address leaves the recipient for the
                            // user to fill in. The caption becomes the subject and only the link
                            // goes in the body, and the chooser lets the user pick among mail
                            // apps.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto","", null));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, infos);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, url);
                            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            break;
                        case R.string.sms:
                            // An empty sms: URI opens a messaging app with no recipient, and the
                            // sms_body extra prefills the caption and link.
                            share = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                            share.putExtra("sms_body", infos + " " + url);
                            context.startActivity(share);
                            break;
                        case R.string.copy_link:
                            ClipboardManager clipboard = (ClipboardManager)
                                    main_view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Only the link is copied, not the caption.
                            ClipData clip = ClipData.newPlainText("simple text", url);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, "Lien copié", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        public void setInfos(String infos) {
            this.infos = infos;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public ShareRecyclerAdapter(List<ShareRecyclerAdapter.ShareItem> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_cell, parent, false);

        return new ShareRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ShareRecyclerAdapter.ViewHolder viewHolder = (ShareRecyclerAdapter.ViewHolder)holder;
        viewHolder.setInfos(infos);
        viewHolder.setUrl(url);
        viewHolder.setData(datas.get(position), (NavigationActivity) context);

        // Staggers each row's entrance by 50 ms per position, so position 4 starts after 200 ms.
        animate(viewHolder, position * 50);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (datas == null ? 0 : datas.size());
    }

    public void animate(RecyclerView.ViewHolder viewHolder, int delay) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_enter);
        animation.setStartOffset(delay);
        viewHolder.itemView.setAnimation(animation);
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
