/*
 * Renders a horizontal strip of share thumbnails that mixes uploaded shares with shares still
 * waiting to upload. The list shown is the same object passed to the constructor, so appendItems,
 * replaceItems and deleteShare also change the caller's list. Tapping an uploaded share opens the
 * post pager. A pending share shows upload progress, or a retry/delete control when it has an
 * upload status. The retry and delete actions go through MediaManager, restart the upload service,
 * and post an AppFlags event once PrefsStore reports no pending items.
 */
package co.welmevia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.app.R;
import co.welmevia.app.AppFlags;

import app.actions.AppActions;
import app.actions.ShotHelper;
import app.ui.base.BaseActivity;
import app.dialog.ChoiceListener;
import app.dialog.DialogManager;
import app.dialog.DismissListener;
import app.image.ImageHelper;
import app.model2.Share;
import app.model2.ShotType;
import app.model2.UploadStatus;
import app.util.MediaManager;
import app.util.PrefsStore;

import java.util.List;

public class ShareThumbAdapter extends RecyclerView.Adapter<ShareThumbAdapter.ShareThumbViewHolder> {

    private List<Share> shares;
    /**
     * Shared by every row; caches every version on disk and crops thumbnails to a circle.
     */
    com.bumptech.glide.request.RequestOptions thumbOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop();
    BaseActivity host;

    public ShareThumbAdapter(List<Share> shares, BaseActivity host) {
        this.host = host;
        this.shares = shares;
    }

    public class ShareThumbViewHolder extends RecyclerView.ViewHolder {

        private ImageView mediaImage;
        private ImageView playIcon;
        private ImageView keyFlagIcon;
        private ProgressBar uploadProgress;
        private ImageView multiMediaIcon;
        private RelativeLayout retryDeleteLayout;
        private TextView retryText;
        private TextView deleteText;

        public ShareThumbViewHolder(View v) {
            super(v);
            mediaImage = (ImageView) v.findViewById(R.id.iv_media_il);
            playIcon = (ImageView) v.findViewById(R.id.iv_play_il);
            keyFlagIcon = (ImageView) v.findViewById(R.id.ivKeyFlat);
            uploadProgress = (ProgressBar) v.findViewById(R.id.progressBarPendingShares);
            multiMediaIcon = (ImageView) v.findViewById(R.id.ivMultiMedia);
            retryDeleteLayout = (RelativeLayout) v.findViewById(R.id.rlPendingRetryDelete);
            retryText = (TextView) v.findViewById(R.id.tvPendingRetry);
            deleteText = (TextView) v.findViewById(R.id.tvPendingDelete);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return shares.size();
    }

    public void appendItems(List<Share> items) {
        // Appends after the current last share and redraws every row.
        shares.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Ends in the same order as items, because each earlier element is inserted at index 0 after
     * the later ones.
     */
    public void replaceItems(List<Share> items) {
        clearItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            shares.add(0, items.get(i));
        }

        notifyDataSetChanged();
    }

    public void clearItems() {
        this.shares.clear();
    }

    public List<Share> getItems() {
        return this.shares;
    }

    @Override
    public void onBindViewHolder(final ShareThumbViewHolder holder, final int position) {

        final Share share = shares.get(position);

        holder.mediaImage.setBackground(host.getResources().getDrawable(R.color.media_background));

        // Flags shares with more than one media item. The code below also reads the first media
        // item, so getMediaList() must hold at least one entry.
        holder.multiMediaIcon.setVisibility(share.getMediaList().size() > 1 ? View.VISIBLE : View.GONE);

        if (!share.isPending()) {
            // Without a local file, the remote thumbnail helper is used; otherwise the local path
            // is loaded directly with the circular options.
            if (share.getMediaList().get(0).getLocalMediaUrl() == null) {
                ImageHelper.loadFirstThumbnailImage(share, holder.mediaImage);
            } else {
                com.bumptech.glide.Glide.with(holder.mediaImage.getContext()).load(share.getMediaList().get(0).getLocalMediaUrl()).apply(thumbOptions).into(holder.mediaImage);
            }

            holder.uploadProgress.setVisibility(View.GONE);
            holder.retryDeleteLayout.setVisibility(View.GONE);
            holder.playIcon.setVisibility(share.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT ? View.GONE : View.VISIBLE);
            holder.keyFlagIcon.setVisibility(ShotHelper.isOnlyMe(share) ? View.VISIBLE : View.GONE);
            // The share is stored as a tag keyed by the image's id, and the click handler reads it
            // back from the view. The handler therefore uses whatever share was last bound to that
            // view.
            holder.mediaImage.setTag(holder.mediaImage.getId(), share);

            holder.mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Share shareModel = (Share) v.getTag(v.getId());
                    // Passes this adapter's whole list and the tapped share's id; the quoted
                    // number is sent as the source id just as written.
                    AppActions.openPostPager(host, shares, shareModel.getShareId(), "408556937");
                }
            });


        }


        else {
            // Clearing the listener and the tag stops a recycled view from opening the pager for a
            // share it showed before.
            final String mediaUrl = share.getMediaList().get(0).getLocalMediaUrl();
            holder.mediaImage.setOnClickListener(null);
            holder.mediaImage.setTag(holder.mediaImage.getId(), null);

            holder.playIcon.setVisibility(share.getMediaList().get(0).getType() == ShotType.PHOTO_SHOT ? View.GONE : View.VISIBLE);
            final UploadStatus uploadStatus = share.getActiveUploadStatus();

            // When an upload status is present, the control is shown, and the retry text appears
            // only if the status reports a blocking error. Without a status, the progress bar is
            // shown instead.
            if (uploadStatus != null) {
                holder.retryDeleteLayout.setVisibility(View.VISIBLE);
                holder.retryText.setVisibility(uploadStatus.hasBlockingError() ? View.VISIBLE : View.GONE);
                holder.retryText.setText(host.getString(R.string.retry));
                holder.retryDeleteLayout.setTag(share);
                holder.deleteText.setText(host.getString(R.string.delete));
                holder.retryDeleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Share shareModel = (Share) v.getTag();
                        // A blocking error offers a choice: onCancel queues the upload again and
                        // onContinue deletes. Any other status offers only delete, through a
                        // dismissable alert.
                        if (uploadStatus.hasBlockingError()) {
                            host.getHelper().showOptionAlert(DialogManager.pendingCancel, uploadStatus.getWarningTitle(), uploadStatus.getWarningMessage(), host.getString(R.string.delete), host.getString(R.string.retry), false, new ChoiceListener() {

                                @Override
                                public void onCancel() {
                                    // retry
                                    MediaManager.updateGroup(shareModel);
                                    // The group is updated and its upload state cleared before the
                                    // service restarts. The row to redraw is then found with
                                    // indexOf rather than the bind-time position.
                                    shareModel.clearUploadState();
                                    AppActions.startUploadService();
                                    notifyItemChanged(shares.indexOf(shareModel));
                                    notifyIfEmpty();
                                }

                                @Override
                                public void onContinue() {
                                    deleteShare(shareModel, position);
                                }
                            });
                        } else {
                            host.getHelper().showCancelableAlertWithCallback(uploadStatus.getWarningTitle(), uploadStatus.getWarningMessage(), host.getString(R.string.delete), new DismissListener() {
                                @Override
                                public void dismiss() {
                                    deleteShare(shareModel, position);
                                }
                            });
                        }
                    }
                });
            } else {
                holder.retryDeleteLayout.setVisibility(View.GONE);
                holder.uploadProgress.setVisibility(View.VISIBLE);
            }

            // A pending thumbnail always loads from the local file, with the activity as Glide's
            // context.
            com.bumptech.glide.Glide.with(host).load(mediaUrl).apply(thumbOptions).into(holder.mediaImage);

        }

    }


    /**
     * Drops the share's media group, removes it from the shared list, and restarts the upload
     * service. The row at the share's current index in the list is reported as removed.
     */
    final void deleteShare(final Share shareModel, int position) {

        // The index is read before removal, because indexOf would no longer find the share once it
        // has been removed.
        MediaManager.deleteGroup(shareModel);
        int index = shares.indexOf(shareModel);
        shares.remove(shareModel);
        notifyItemRemoved(index);
        AppActions.startUploadService();
        notifyIfEmpty();
    }

    final void notifyIfEmpty() {
        // Posts a new AppFlags event on the default EventBus only when PrefsStore has no pending
        // items left; otherwise nothing is sent.
        if (PrefsStore.getPending(host).isEmpty()) {
            AppFlags appFlags = new AppFlags();
            org.greenrobot.eventbus.EventBus.getDefault().post(appFlags);
        }
    }


    @Override
    public ShareThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_myshots_listitem, parent, false);
        return new ShareThumbViewHolder(view);
    }

    @Override
    public void onViewRecycled(ShareThumbViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the drawable on recycle keeps the previous thumbnail from showing while the
        // next one loads.
        holder.mediaImage.setImageDrawable(null);
    }
}
