/*
 * Sorts captured media into shot codes and maps shot types to icons and tag views. Shot codes are
 * HelpNode objects read from CacheStore, which ApiRequests.loadShotCodes fills. The check methods
 * test a ShareMedia's type, face count, GPS accuracy and video length at one of three CheckMode
 * levels. listAvailableShotCodes and selectShotCode use the listing level to build the choices,
 * getDefaultShotType uses the advice level to preselect one, and passesStrictCheck uses the strict
 * level with limits from the cached code. The icon and tag-view methods are separate lookups keyed
 * by the same code strings.
 */
package app.actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.challenge.Challenge;
import app.log.Logger;
import app.model.donation.Donation;
import app.model2.PrivacyLevel;
import app.model2.Share;
import app.model2.ShareMedia;
import app.model2.ShotType;
import app.model4.PostCategory;
import app.shot.HelpNode;
import app.shot.ShotOptions;
import app.ui.base.Navigator;
import app.util.CacheStore;
import app.util.prefs.ConfigPrefs;

import co.welmevia.adapter.ShotCodeGridAdapter.ShotCodeItem;
import co.welmevia.app.R;
import co.welmevia.app.TimelineOfTagActivity;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.LocationHelper;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;
import java.util.List;

public class ShotHelper {
    /**
     * FOR_LISTING is used when building the offered codes, INITIAL_ADVICE when choosing a default,
     * and STRICT by passesStrictCheck, which adds per-code video length limits.
     */
    public enum CheckMode {
        FOR_LISTING, INITIAL_ADVICE, STRICT
    }

    /**
     * Exact, case-sensitive match on the tag text. The loop keeps scanning after a hit, so the
     * result only says whether any tag matches. The tags list must be non-null here.
     */
    public static boolean hasWoWersComment(Share shot) {
        boolean hasWoWersComment = false;
        for (int i = 0; i < shot.getTags().size(); i++) {
            if (shot.getTags().get(i).equals("WoWersComment")) {
                hasWoWersComment = true;
            }
        }
        return hasWoWersComment;

    }

    /**
     * A null tags list counts as no match; either tag name is enough for true.
     */
    public static boolean hasEarthpixOrDirections(Share shot) {
        boolean hasEarthpix = false;
        if (shot.getTags() != null) {
            for (int i = 0; i < shot.getTags().size(); i++) {
                if (shot.getTags().get(i).equals("Earthpix") || shot.getTags().get(i).equals("Directions")) {
                    hasEarthpix = true;
                }
            }
        }
           return hasEarthpix;
    }

    /**
     * Like hasWoWersComment, expects a non-null tags list.
     */
    public static boolean isOnlyMe(Share shot) {
        List<String> list = shot.getTags();
        return list.contains("OnlyMe");
    }

    /**
     * True when the media is a photo; the other checks use this as their photo test.
     */
    private static boolean isPhotoRestricted(ShareMedia media) {
        boolean photo = media.getType() == ShotType.PHOTO_SHOT;
        Logger.debug("isPhotoRestriction:" + photo);
        return photo;
    }

    /**
     * Dispatches on the code key to the matching check in STRICT mode. An unknown key returns
     * false at once without logging; a known key that fails is logged as an error. Example: a VLog
     * key with photo media fails because checkVLog needs a video.
     */
    public static boolean passesStrictCheck(ShareMedia media, HelpNode code) {
        boolean passes;
        switch (code.getCodeKey()) {
            case "Earthpix":
                passes = checkEarthShot(media, CheckMode.STRICT);
                break;
            case "Selfie":
                passes = checkSelfie(media, CheckMode.STRICT);
                break;
            case "Lifeshot":
                passes = checkLifeShot(media, CheckMode.STRICT);
                break;
            case "VLog":
                passes = checkVLog(media, CheckMode.STRICT);
                break;
            case "Private":
                passes = checkPrivate(media, CheckMode.STRICT);
                break;
            default:
                return false;
        }


        if (!passes) {
            Logger.error(new Throwable("ShotType Strict Check:" + code.getCodeKey() + " false"));

        }
        return passes;
    }

    /**
     * Every media part must pass. The loop stops at the first failure, and an empty list passes.
     */
    public static boolean passesStrictForAll(List<ShareMedia> mediaParts, HelpNode code) {
        for (ShareMedia media : mediaParts) {
            boolean success = passesStrictCheck(media, code);
            if (!success) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the media is a video.
     */
    private static boolean isVideoRestricted(ShareMedia media) {
        boolean video = media.getType() == ShotType.VIDEO_SHOT;
        Logger.debug("isVideoRestriction:" + video);
        return video;
    }

    /**
     * Always triggers loadShotCodes, whereas ensureDefaultShotCodes loads only when the cache is
     * empty.
     */
    public static void resetShotCodes() {
        ApiRequests.loadShotCodes(WAApplication.getAppContext());
    }

    /**
     * An unrecognised type leaves the ImageView's drawable as it was; a null type throws
     * NullPointerException from the string switch.
     */
    public static void setShotTypeIcon(Context context, String shotType, ImageView img) {

        switch (shotType) {
            case "Earthpix":
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_earthshot_xsmall));
                break;
            case "Selfie":
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_selfie_xsmall));
                break;
            case "VLog":
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_vlog_xsmall));
                break;
            case "Lifeshot":
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lifeshot_xsmall));
                break;
            case "Private":
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_private_xsmall));
                break;
            case "Save":
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_saveshot_xsmall));
                break;
        }
    }

    /**
     * Listing needs only a usable GPS fix. Strict adds the Earthpix code's cached video limit.
     * Advice also requires getDuration below 30000 and no detected faces, so a GPS-tagged photo
     * with a face is not advised as Earthpix.
     */
    public static boolean checkEarthShot(ShareMedia media, CheckMode mode) {
        Logger.debug("checkEarthShot " + mode);
        switch (mode) {
            case FOR_LISTING:
                return checkGpsRestriction(media);
            case STRICT:
                final HelpNode earthPix = findShotCodeByType(PostCategory.EARTHSHOT);
                return checkGpsRestriction(media) && checkVideoLengthStrict(media, earthPix);
            case INITIAL_ADVICE:
                return checkGpsRestriction(media) && checkVideoLengthRestriction(media) && !checkFaceRestriction(media);
        }

        return false;
    }

    /**
     * True when at least one face was detected.
     */
    private static boolean checkFaceRestriction(ShareMedia media) {
        boolean face = media.getMediaProperty().getFaceCount() > 0;
        Logger.debug("checkFaceRestriction:" + face);
        return face;
    }

    /**
     * True means the fix is usable: present, with horizontal accuracy no greater than
     * locationCacheExpiry and vertical accuracy no greater than locationRetryInterval (the remote
     * config maxima). Both bounds are inclusive.
     */
    private static boolean checkGpsRestriction(ShareMedia media) {
        boolean restriction = media.getGpsDetails() != null
                && media.getGpsDetails().getHorizontalAccuracy() <= LocationHelper.locationCacheExpiry
                && media.getGpsDetails().getVerticalAccuracy() <= LocationHelper.locationRetryInterval;

        Logger.debug("checkGPSRestriction:" + restriction);
        return restriction;
    }

    /**
     * Lifeshot is always listed. For advice it is the photo fallback: a photo with no face and no
     * usable GPS fix. Example: a landscape photo without GPS data gives true.
     */
    public static boolean checkLifeShot(ShareMedia media, CheckMode mode) {
        Logger.debug("checkLifeShot " + mode);
        switch (mode) {
            case FOR_LISTING:
                return true;
            case STRICT:
                return checkVideoLengthStrict(media, findShotCodeByType(PostCategory.LIFESHOT));
            case INITIAL_ADVICE:
                return (isPhotoRestricted(media) && !checkFaceRestriction(media) && !checkGpsRestriction(media));

        }
        return false;
    }

    /**
     * Private is always listed, and strict applies its cached video limit. INITIAL_ADVICE falls
     * through to false, so Private is never advised.
     */
    public static boolean checkPrivate(ShareMedia media, CheckMode mode) {
        Logger.debug("checkPrivate " + mode);
        switch (mode) {
            case FOR_LISTING:
                return true;
            case STRICT:
                return checkVideoLengthStrict(media, findShotCodeByType(PostCategory.PRIVATE));
        }
        return false;
    }

    /**
     * The same test in every mode: a photo with at least one detected face.
     */
    public static boolean checkSelfie(ShareMedia media, CheckMode mode) {
        Logger.debug("checkSelfie " + mode);
        switch (mode) {
            case FOR_LISTING:
            case STRICT:
            case INITIAL_ADVICE:
                return (isPhotoRestricted(media) && checkFaceRestriction(media));
        }
        return false;
    }

    /**
     * Loads only when the cached list is null or empty, so repeated calls cause no reloads while
     * codes are cached.
     */
    public static void ensureDefaultShotCodes() {
        List<HelpNode> list = CacheStore.getShotCodeList(WAApplication.getAppInstance());
        if (list == null || list.isEmpty()) {
            ApiRequests.loadShotCodes(WAApplication.getAppContext());
        }
    }

    /**
     * Listing only needs a video. For advice, a video qualifies when its duration is at least
     * 30000 or it lacks a usable GPS fix, so a short GPS-tagged video is left to the Earthpix
     * check.
     */
    public static boolean checkVLog(ShareMedia media, CheckMode mode) {
        Logger.debug("checkVLog " + mode);
        switch (mode) {

            case FOR_LISTING:
                return isVideoRestricted(media);
            case STRICT:
                final HelpNode vlog = findShotCodeByType(PostCategory.VLOG);
                return isVideoRestricted(media) && checkVideoLengthStrict(media, vlog);
            case INITIAL_ADVICE:

                return (isVideoRestricted(media) && (!checkVideoLengthRestriction(media) || !checkGpsRestriction(media)));
        }
        return false;
    }

    /**
     * True only below 30000; a duration of exactly 30000 counts as outside. This uses getDuration,
     * while the strict check uses getVideoLength.
     */
    private static boolean checkVideoLengthRestriction(ShareMedia media) {
        boolean inRestriction = media.getMediaProperty().getDuration() < 30000;
        Logger.debug("checkVideoLenRestriction:" + inRestriction);
        return inRestriction;
    }

    /**
     * Inclusive: a length equal to the code's limit passes. The video length is in ms, the code's
     * limit in seconds.
     */
    private static boolean checkVideoLengthStrict(ShareMedia media, HelpNode code) {
        // Example: a code limit of 60 becomes 60000, so a video length of 60000 passes and 60001
        // fails. The code argument must be non-null; callers take it from findShotCodeByType.
        boolean inRestriction = media.getMediaProperty().getVideoLength() <= code.getProperties().getVideoLength() * 1000;
        Logger.debug("checkVideoLenRestrictionStrict:" + inRestriction);
        return inRestriction;
    }

    /**
     * Root shot codes from the cache that the media qualifies for in listing mode
     */

    public static List<HelpNode> listAvailableShotCodes(ShareMedia media) {
        // Every root code is listed unless its key is Earthpix, Selfie or VLog and the listing
        // check rejects the media; non-root codes are always left out. The cached list must be
        // non-null here. An empty list is logged and gives an empty result. The returned nodes are
        // the same objects held in the list from CacheStore.
        List<HelpNode> list = CacheStore.getShotCodeList(WAApplication.getAppInstance());
        if (list.isEmpty()) {
            Logger.error(new Throwable("ShotCode Cache List empty"));
        }
        Logger.debug("ShotCode Cache List size" + list.size());
        Logger.debug("list: " + list.toString());
        List<HelpNode> availableShotCodes = new ArrayList<>();
        for (HelpNode code : list) {
            if (code.getRoot()) {
                switch (code.getCodeKey()) {
                    case "Earthpix":
                        if (checkEarthShot(media, CheckMode.FOR_LISTING)) {
                            availableShotCodes.add(code);
                        }
                        break;
                    case "Selfie":
                        if (checkSelfie(media, CheckMode.FOR_LISTING)) {
                            availableShotCodes.add(code);
                        }
                        break;
                    case "VLog":
                        if (checkVLog(media, CheckMode.FOR_LISTING)) {
                            availableShotCodes.add(code);
                        }
                        break;
                    default:
                        //lifeshot and any other shotcodes
                        availableShotCodes.add(code);
                        break;
                }
            }
        }
        Logger.debug("AvailableRootShotCode List size" + availableShotCodes.size());
        Logger.debug("list:" + availableShotCodes.toString());
        return availableShotCodes;
    }

    public static String getDefaultShotType(ShareMedia media) {
        String shotType;

        // Checks run in a fixed priority: Selfie, VLog, Earthpix, Lifeshot, then the last selected
        // code stored in ConfigPrefs. Example: a video of duration 45000 with GPS fails Selfie
        // because it is not a photo, and passes VLog because it is not below 30000. A video of
        // 10000 with GPS and no face fails VLog and becomes Earthpix.
        if (checkSelfie(media, CheckMode.INITIAL_ADVICE)) {
            shotType = "Selfie";
        } else if (checkVLog(media, CheckMode.INITIAL_ADVICE)) {
            shotType = "VLog";
        } else if (checkEarthShot(media, CheckMode.INITIAL_ADVICE)) {
            shotType = "Earthpix";
        } else if (checkLifeShot(media, CheckMode.INITIAL_ADVICE)) {
            shotType = "Lifeshot";
        } else {
            shotType = ConfigPrefs.getLastSelectedShotCode(WAApplication.getAppInstance());
        }
        return shotType;
    }

    /**
     * Any code keyed Private makes the result PRIVATE; an empty list gives PUBLIC.
     */
    public static PrivacyLevel getShotVisibility(List<HelpNode> shotCodeList) {
        PrivacyLevel visibility = PrivacyLevel.PUBLIC;
        for (int i = 0; i < shotCodeList.size(); i++) {
            if (shotCodeList.get(i).getCodeKey().equals("Private")) {
                visibility = PrivacyLevel.PRIVATE;
            }
        }

        return visibility;
    }

    /**
     * Returns the first root code of the shot, or null if it has none.
     */
    public static HelpNode getActiveShotCode(Share shot) {
        for (HelpNode activeShotCode : shot.getShotCodes()) {
            if (activeShotCode.getRoot()) {
                return activeShotCode;
            }
        }
        return null;
    }

    /**
     * Builds a root Save code locally from string resources instead of reading it from the cache,
     * and marks it as not visited.
     */
    public static HelpNode createSaveShotCode() {
        HelpNode saveShotcode = new HelpNode();
        saveShotcode.setCodeKey("Save");
        saveShotcode.setLabel(WAApplication.getAppInstance().getResources().getString(R.string.save));
        saveShotcode.setRoot(true);
        saveShotcode.setFirstUseDesc(WAApplication.getAppInstance().getResources().getString(R.string.save_shot_description));
        saveShotcode.setVisited(false);
        return saveShotcode;
    }

    /**
     * Read cache to find shotcode
     */
    public static HelpNode findShotCodeByType(PostCategory code) {
        // Only root nodes are considered. EARTHSHOT matches the Earthpix key; any other category
        // matches a key equal to code.toString(), ignoring case. Returns null when no root node
        // matches.
        final List<HelpNode> codeList = CacheStore.getShotCodeList(WAApplication.getAppInstance());
        for (final HelpNode node : codeList) {
            if (node.getRoot()) {
                if (code == PostCategory.EARTHSHOT && node.getCodeKey().equalsIgnoreCase("Earthpix")) {
                    return node;
                }
                if (node.getCodeKey().equalsIgnoreCase(code.toString())) {
                    return node;
                }
            }
        }
        return null;
    }

    public static List<HelpNode> selectShotCode(ShareMedia media, String tappedShotCode) {
        List<HelpNode> availableShotCodes = listAvailableShotCodes(media);
        boolean isTag = false;
        for (int i = 0; i < availableShotCodes.size(); i++) {
            // Marks as visited every node whose key equals the tapped code and clears the flag on
            // the rest. If none match, the first available code is marked instead, so a non-empty
            // result always has a visited entry. The flags are set on the node objects from the
            // cache list.
            availableShotCodes.get(i).setVisited(tappedShotCode.equals(availableShotCodes.get(i).getCodeKey()));
            if (tappedShotCode.equals(availableShotCodes.get(i).getCodeKey())) {
                isTag = true;
            }
        }
        if (!isTag && !availableShotCodes.isEmpty())
            availableShotCodes.get(0).setVisited(true);
        return availableShotCodes;
    }

    public static int getActiveIconRes(String cameraShotType) {
        // Unknown types fall back to the Earthpix active icon; a null type throws
        // NullPointerException from the string switch.
        switch (cameraShotType) {
            case "Earthpix":
                return R.drawable.icon_earthshot_xsmall_active;
            case "Selfie":
                return R.drawable.icon_selfie_xsmall_active;
            case "VLog":
                return R.drawable.icon_vlog_xsmall_active;
            case "Lifeshot":
                return R.drawable.icon_lifeshot_xsmall_active;
            case "Private":
                return R.drawable.icon_private_xsmall_active;
            case "Save":
                return R.drawable.icon_saveshot_xsmall_active;
            default:
                return R.drawable.icon_earthshot_xsmall_active;
        }
    }


    public static int getIconRes(String cameraShotType) {
        // Unknown types fall back to the Earthpix icon, as in getActiveIconRes.
        switch (cameraShotType) {
            case "Earthpix":
                return R.drawable.icon_earthshot_xsmall;
            case "Selfie":
                return R.drawable.icon_selfie_xsmall;
            case "VLog":
                return R.drawable.icon_vlog_xsmall;
            case "Lifeshot":
                return R.drawable.icon_lifeshot_xsmall;
            case "Private":
                return R.drawable.icon_private_xsmall;
            case "Save":
                return R.drawable.icon_saveshot_xsmall;
            default:
                return R.drawable.icon_earthshot_xsmall;
        }
    }


    public static int getWhiteIconForType(PostCategory type) {
        // A null type is logged and, like any unmatched category, gets the location icon.
        if (type == null) {
            Logger.error(new Throwable("ShotType null black"));
            return R.drawable.icon_location_xsmall_white;
        }
        switch (type) {
            case SELFIE:
                return R.drawable.icon_selfie_xsmall_white;
            case LIFESHOT:
                return R.drawable.icon_lifeshot_xsmall_white;
            case VLOG:
                return R.drawable.icon_vlog_xsmall_white;
            case PRIVATE:
                return R.drawable.icon_private_xsmall_white;
            case EARTHSHOT:
                return R.drawable.icon_earthshot_xsmall_white;
            default:
                return R.drawable.icon_location_xsmall_white;
        }
    }

    public static int getBlackIconForShot(Share shot) {
        PostCategory type = shot.getShotType();
        // A null or unmatched type gets the location icon; null is not logged here.
        if (type == null) {
            return R.drawable.icon_location_xsmall_black;
        }
        switch (type) {
            case SELFIE:
                return R.drawable.icon_selfie_xsmall_black;
            case LIFESHOT:
                return R.drawable.icon_lifeshot_xsmall_black;
            case VLOG:
                return R.drawable.icon_vlog_xsmall_black;
            case PRIVATE:
                return R.drawable.icon_private_xsmall_black;
            case EARTHSHOT:
                return R.drawable.icon_earthshot_xsmall_black;
            default:
                return R.drawable.icon_location_xsmall_black;
        }
    }

    public static int getGreyIconRes(String shotType) {
        // There is no Save case, so Save and any other unmatched key get the location icon.
        if (shotType == null) {
            Logger.error(new Throwable("ShotType null grey"));
            return R.drawable.icon_location_xsmall_grey;
        }
        switch (shotType) {
            case "Earthpix":
                return R.drawable.icon_earthshot_xsmall_grey;
            case "Selfie":
                return R.drawable.icon_selfie_xsmall_grey;
            case "VLog":
                return R.drawable.icon_vlog_xsmall_grey;
            case "Lifeshot":
                return R.drawable.icon_lifeshot_xsmall_grey;
            case "Private":
                return R.drawable.icon_private_xsmall_grey;
            default:
                return R.drawable.icon_location_xsmall_grey;
        }
    }


    /**
     * Same mapping as getWhiteIconForType, using the shot's type.
     */
    public static int getWhiteIconForShot(Share shot) {
        PostCategory type = shot.getShotType();
        if (type == null) {
            Logger.error(new Throwable("ShotType null black"));
            return R.drawable.icon_location_xsmall_white;
        }

        switch (type) {

            case SELFIE:
                return R.drawable.icon_selfie_xsmall_white;
            case LIFESHOT:
                return R.drawable.icon_lifeshot_xsmall_white;
            case VLOG:
                return R.drawable.icon_vlog_xsmall_white;
            case PRIVATE:
                return R.drawable.icon_private_xsmall_white;
            case EARTHSHOT:
                return R.drawable.icon_earthshot_xsmall_white;
            default:
                return R.drawable.icon_location_xsmall_white;
        }
    }

    /**
     * Builds four rows in a fixed order: lifetime, map visibility, directions, video length. Only
     * the lifetime and video length rows carry a value. Any map visibility other than LOW or HIGH
     * shows the not-visible icon.
     */
    public static List<ShotCodeItem> buildShotInfoItems(ShotOptions shotOptions) {
        List<ShotCodeItem> content = new ArrayList<>();

        ShotCodeItem item = new ShotCodeItem();
        item.setIconRes(R.drawable.icon_shot_shot_life);
        item.setTitle(shotOptions.getLifetimeDesc());
        item.setValue(shotOptions.getLifetime());
        content.add(item);

        item = new ShotCodeItem();
        switch (shotOptions.getMapVisibility()) {
            case LOW:
                item.setIconRes(R.drawable.icon_shot_map_visibility_low);
                break;
            case HIGH:
                item.setIconRes(R.drawable.icon_shot_map_visibility_high);
                break;
            default:
                item.setIconRes(R.drawable.icon_shot_map_visibility_not_visible);
                break;
        }
        item.setTitle(shotOptions.getMapVisibilityDesc());
        content.add(item);

        item = new ShotCodeItem();
        item.setIconRes(shotOptions.isDirection() ? R.drawable.icon_shot_directions : R.drawable.icon_shot_no_directions);
        item.setTitle(shotOptions.getDirectionDesc());
        content.add(item);

        item = new ShotCodeItem();
        item.setIconRes(R.drawable.icon_shot_videoduration);
        item.setTitle(shotOptions.getVideoLengthDesc());
        item.setValue(shotOptions.getVideoLength());
        content.add(item);

        return content;
    }

    //Helper Method to get only child nodes of a selected tag
    public static List<HelpNode> findLinkedShotCodes(HelpNode shotCode) {
        List<HelpNode> matchedList = new ArrayList<>();
        List<HelpNode> shotCodeList = CacheStore.getShotCodeList(WAApplication.getAppInstance());
        // For each cached node equal to shotCode, each child entry is compared with the code key
        // of each cached node, and every match is added in child order. Example: children A and B
        // add the cached nodes keyed A and B; a child with no cached node adds nothing.
        for (int i = 0; i < shotCodeList.size(); i++) {
            if (shotCodeList.get(i).equals(shotCode))
                for (int j = 0; j < shotCodeList.get(i).getChildren().size(); j++)
                    for (int k = 0; k < shotCodeList.size(); k++) {
                        if (shotCodeList.get(i).getChildren().get(j).equals(shotCodeList.get(k).getCodeKey()))
                            matchedList.add(shotCodeList.get(k));

                    }
        }
        return matchedList;
    }

    //Hashtag view
    public static TextView createTagView(Navigator navigator, HelpNode shotCode, Share share, boolean isLinkedForShare) {
        final Donation donation = share.getDonation();
        final Challenge challenge = share.getChallenge();
        TextView tagView = new TextView(navigator.getContext());
        tagView.setTextSize(13);
        tagView.setMaxLines(1);
        tagView.setSingleLine(true);
        CalligraphyUtils.applyFontToTextView(navigator.getContext(), tagView, navigator.getContext().getResources().getString(R.string.font_sfuitext_light));
        // Donate and Challenge tags get a white-text style with the linked donation or challenge
        // name after the label. A missing donation or challenge shows an empty name and is logged.
        // Other codes show only the label.
        if (shotCode.getCodeKey().equals("Donate")) {
            tagView.setTextColor(navigator.getResources().getColor(R.color.white));
            tagView.setBackground(navigator.getResources().getDrawable(R.drawable.bg_tags_post_screen_donate_selected));
            tagView.setText("#" + shotCode.getLabel() + ": " + (donation != null ? donation.getName() : ""));
            if (donation == null) {
                Logger.error(new Throwable("ShotCode Donation null shareid" + share.getShareId()));
            }
        } else if (shotCode.getCodeKey().equals("Challenge")) {
            tagView.setTextColor(navigator.getResources().getColor(R.color.white));
            tagView.setBackground(navigator.getResources().getDrawable(R.drawable.bg_tags_post_screen_challenge_selected));
            tagView.setText("#" + shotCode.getLabel() + ": " + (challenge != null ? challenge.getName() : ""));
            if (challenge == null) {
                Logger.error(new Throwable("ShotCode Challenge null shareid" + share.getShareId()));
            }
        } else {
            tagView.setTextColor(navigator.getResources().getColor(R.color.color_6A6A6A));
            tagView.setBackground(navigator.getResources().getDrawable(R.drawable.bg_tags_new_timeline));
            tagView.setText("#" + shotCode.getLabel());
        }
        // Click handling is attached only for share-linked tags. The view's tag holds shotCode, so
        // shot in the listener is the same node.
        if (isLinkedForShare) {
            tagView.setTag(shotCode);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpNode shot = (HelpNode) tagView.getTag();
                    // Challenge opens the challenge's media detail and Donate opens the donation
                    // timeline. Any other code opens its tag timeline only when it is a root code.
                    if (shot.getCodeKey().equals("Challenge")) {
                        if (challenge != null) {
                            AppActions.openMediaDetail(navigator, challenge.getChallengeId());
                        } else {
                            Logger.error(new Throwable("Challenge null shareid:" + share.getShareId()));
                        }

                    } else if (shot.getCodeKey().equals("Donate")) {
                        AppActions.openDonationTimeline(navigator, donation);
                    } else if (shotCode.getRoot()) {
                        TimelineOfTagActivity.launch(navigator, shot);

                    }
                }
            });
        }
        return tagView;
    }
}
