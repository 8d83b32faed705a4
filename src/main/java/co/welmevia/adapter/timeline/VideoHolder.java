package co.welmevia.adapter.timeline;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.model2.ShareMedia;
import app.image.ImageHelper;
import app.util.VideoCache;

import co.welmevia.app.R;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.widget.Container;

/**
 * Video item built on the image holder. The image view is a cover shown until playback starts and
 * again on pause, completion and release.
 */
public class VideoHolder extends NestedImageHolder implements l.a.a.d {
    Uri mediaUri;
    PlayerView playerView;
    ImageView volumeIcon;
    l.a.a.f.f player;
    ShareMedia item;
    ProgressBar progressBar;
    private l.a.a.d.b playerListener = new l.a.a.d.b() {
        // This flag belongs to the listener, which lives as long as the holder, so only the first
        // buffering in the holder's lifetime re-shows the cover, not the first for each bound
        // item.
        private boolean firstBuffering = true;
        @Override
        public void d() {
            u.a.a.a("onPlaying " + item.getAwsId());
            mediaView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void e() {
            u.a.a.a("onCompleted " + item.getAwsId());
            mediaView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPaused() {
            u.a.a.a("onPaused " + item.getAwsId());
            mediaView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBuffering() {
            u.a.a.a("onBuffering " + item.getAwsId());
            if (firstBuffering) {
               mediaView.setVisibility(View.VISIBLE);
               firstBuffering = false;
            }
            progressBar.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.GONE);
        }

        @Override
        public void c() {
            u.a.a.a("onFirstFrameRendered " + item.getAwsId());
        }
    };

    public VideoHolder(View itemView) {
        super(itemView);
        playerView = itemView.findViewById(R.id.player);
        volumeIcon = itemView.findViewById(R.id.ivVolume);
        progressBar = itemView.findViewById(R.id.pbVideo);

        // Start state: cover and progress visible, volume icon hidden until playback begins.
        mediaView.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.VISIBLE);

        playerView.setRepeatToggleModes(Player.REPEAT_MODE_ALL);
    }

    @Override
    public void bind(int position, ShareMedia share) {
        super.bind(position, share);
        item = share;
        u.a.a.a("bind " + item.getAwsId());
        if (item.isPending()) {
            mediaUri = Uri.parse(share.getLocalMediaUrl());
        } else {
            mediaUri = Uri.parse(ImageHelper.getUrl(item));
        }

        // A player is created here only when none exists. After release sets it to null, the next
        // bind or e(...) creates a new one.
        if (player == null) {
            player = new l.a.a.f.f(this, mediaUri, "", VideoCache.createCacheFactory());
            player.a(playerListener);
            player.q();
            player.p();
        }

        setupVolumeToggle();
    }

    /**
     * The VideoCache enabled flag doubles as the shared mute choice. Unmuting clears it, muting
     * sets it, and play() reads it so every video starts in the same state.
     */
    private void setupVolumeToggle() {
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView != null) {
                    if (isVolumeMuted()) {
                        unmute();
                        volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_open_small));
                        VideoCache.setCacheEnabled(false);
                    } else {
                        mute();
                        volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_close_small));
                        VideoCache.setCacheEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public View a() {
        return playerView;
    }

    @Override
    public boolean b() {
        return player != null && player.o();
    }

    @Override
    public boolean c() {
        // The 0.85 cut-off matches PromotionVideoHolder, so change both together.
        return l.a.a.e.c(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public l.a.a.h.a d() {
        // Without a player, a new default instance is returned instead of null.
        return player != null ? player.m() : new l.a.a.h.a();
    }

    @Override
    public void e(Container container, l.a.a.h.a playbackInfo) {
        u.a.a.a("initialize " + item.getAwsId());
        if (player == null) {
            player = new l.a.a.f.f(this, mediaUri, "", VideoCache.createCacheFactory());
            player.a(playerListener);
        }
        player.f(container, playbackInfo);
    }

    @Override
    public int f() {
        return getAdapterPosition();
    }

    public boolean isVolumeMuted() {
        // This counts as muted only when both players exist and the level is exactly 0, so a
        // missing player reads as unmuted.
        return playerView != null && player != null && playerView.getPlayer() != null && player.n() == 0F;
    }

    /**
     * Does nothing until the PlayerView has a player attached.
     */
    public void mute() {
        if (playerView != null && player != null && playerView.getPlayer() != null) {
            player.r(0F);
        }
    }

    @Override
    public void pause() {
        u.a.a.a("pause " + item.getAwsId());
        if (player != null) {
            player.p();
        }
    }

    @Override
    public void play() {
        u.a.a.a("play " + item.getAwsId());

        if (player != null) {
            player.q();
            playerView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setResizeMode(4);
        }

        // Applies the shared mute choice and keeps the icon in step with it.
        if (VideoCache.getCacheEnabled()) {
            mute();
            volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_close_small));
        } else {
            unmute();
            volumeIcon.setImageDrawable(volumeIcon.getResources().getDrawable(R.drawable.ic_vol_open_small));
        }
    }

    public void unmute() {
        if (playerView != null && player != null && playerView.getPlayer() != null) {
            player.r(1F);
        }
    }

    @Override
    public void release() {
        u.a.a.a("release " + item.getAwsId());
        // The cover is restored on release, matching the paused and completed states.
        mediaView.setVisibility(View.VISIBLE);
        if (player != null) {
            player.h();
            player = null;
        }
    }

    @Override
    public String toString() {
        return "ExoPlayer{" +
                hashCode() + " " +
                getAdapterPosition() + '}';
    }
}
