/*
 * Binds a finished challenge into a completed-challenges row. bind fills the name, end time and
 * shot type, then shows either the shots in a horizontal strip built by setupShares or the closed
 * message when there are none. The strip uses its own ChallengeCompletedAdapter, created fresh on
 * each bind and filled with the challenge's shots, separate from the ShareAdapter that bind also
 * stores on the challenge.
 */
package co.welmevia.adapter.challenge.completed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.welmevia.adapter.ShareAdapter;
import co.welmevia.adapter.ChallengeCompletedAdapter;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.app.R;

import app.actions.ShotHelper;
import app.challenge.Challenge;
import app.util.DateUtils2;

import java.util.List;

public class CompletedChallengeViewHolder extends CompletedChallengesAdapter {

    TextView timeText, challengeName, shotName, noShotText;
    RecyclerView sharesRecycler;
    ImageView shotTypeIcon;

    public CompletedChallengeViewHolder(View itemView) {
        super(itemView);

        challengeName = (TextView) itemView.findViewById(R.id.textViewChallengeName);
        ImageView calendar = (ImageView) itemView.findViewById(R.id.ivCalender);
        timeText = (TextView) itemView.findViewById(R.id.textViewTime);
        shotTypeIcon = (ImageView) itemView.findViewById(R.id.imageViewShotType);
        shotName = (TextView) itemView.findViewById(R.id.textViewShotName);
        sharesRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewShares);
        noShotText = (TextView) itemView.findViewById(R.id.textViewNoShotInChallenges);
    }


    private void setupShares(Challenge challenge) {

        // A new layout manager and adapter are set on every bind, so the strip never keeps items
        // from the challenge this holder showed before.
        sharesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        ChallengeCompletedAdapter adapter = new ChallengeCompletedAdapter(getActivity());
        adapter.setChallenge(challenge);
        sharesRecycler.setAdapter(adapter);
        adapter.replaceItems(challenge.getShots());

    }


    @Override
    public void bind(BaseChallengeViewHolder holder, List<Challenge> items, int position) {
        super.bind(holder, items, position);
        noShotText.setText(getActivity().getResources().getString(R.string.challenge_closed));
        final Challenge challenge = items.get(position);

        challenge.setAdapter(new ShareAdapter(getActivity()));

        // Null fields clear their views so a reused holder shows nothing stale; getShotCode below
        // has no null check, so a shot code is required.
        if (challenge.getName() != null) {
            challengeName.setText(challenge.getName());
        } else {
            challengeName.setText(null);
        }
        if (challenge.getEndTime() != null) {
            timeText.setText(DateUtils2.formatTimestamp(challenge.getEndTime()));
        } else {
            timeText.setText(null);
        }
        shotName.setText(challenge.getShotCode().getName());
        shotTypeIcon.setImageDrawable(getActivity().getResources().getDrawable(ShotHelper.getGreyIconRes(challenge.getShotCode().getType())));

        // setupShares only runs when there is at least one shot, so replaceItems is never handed a
        // null or empty list from here.
        if (challenge.getShots() != null && challenge.getShots().size() > 0) {
            setupShares(challenge);
            sharesRecycler.setVisibility(View.VISIBLE);
            noShotText.setVisibility(View.GONE);
        } else {
            sharesRecycler.setVisibility(View.GONE);
            noShotText.setVisibility(View.VISIBLE);
        }

    }

}
