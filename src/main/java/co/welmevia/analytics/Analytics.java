/*
 * Turns user actions, device state and account changes into named analytics events. Each public
 * method fixes the event's action or state enum (often chosen from a boolean) and hands it to a
 * private builder. The builder fills an AttrMap using that event class's key constants. Every
 * event ends in log, which turns the attributes into strings in a Bundle and passes them to the
 * application's analytics instance. The setUser overloads write the user id to Crashlytics and to
 * analytics user properties, and the join methods call setUser before logging so the phone number
 * is set first. The class has no fields, so the methods share no state and can be called in any
 * order.
 */
package co.welmevia.analytics;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import co.welmevia.analytics.events.Camera;
import co.welmevia.analytics.events.Chat;
import co.welmevia.analytics.events.Comment;
import co.welmevia.analytics.events.ContentView;
import co.welmevia.analytics.events.DeleteShot;
import co.welmevia.analytics.events.EnjoyingNo;
import co.welmevia.analytics.events.EnjoyingYes;
import co.welmevia.analytics.events.FriendRequest;
import co.welmevia.analytics.events.HideShot;
import co.welmevia.analytics.events.Invite;
import co.welmevia.analytics.events.Join;
import co.welmevia.analytics.events.JoinClick;
import co.welmevia.analytics.events.JoinFail;
import co.welmevia.analytics.events.JoinSuccess;
import co.welmevia.analytics.events.Location;
import co.welmevia.analytics.events.MapSearch;
import co.welmevia.analytics.events.MarketOpened;
import co.welmevia.analytics.events.MediaDetail;
import co.welmevia.analytics.events.MockLocationShot;
import co.welmevia.analytics.events.Navigate;
import co.welmevia.analytics.events.Network;
import co.welmevia.analytics.events.POI;
import co.welmevia.analytics.events.Permission;
import co.welmevia.analytics.events.PostShot;
import co.welmevia.analytics.events.Profile;
import co.welmevia.analytics.events.RateApp;
import co.welmevia.analytics.events.Settings;
import co.welmevia.analytics.events.ShareSocial;
import co.welmevia.analytics.events.TakeShot;
import co.welmevia.analytics.events.Touch;
import co.welmevia.analytics.events.Video;
import co.welmevia.analytics.events.Vote;
import co.welmevia.analytics.events.WalletOpened;
import co.welmevia.application.WAApplication;
import co.welmevia.helpers.SwipeGestureDetector;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.actions.JoinPresenter;

import java.util.Map;

import timber.log.Timber;

/**
 * Only camera, content-view and permission events pass printLog true; all others go to analytics
 * without a local log line.
 */
public class Analytics {
    // Camera
    private static void camera(Camera.Action.Values action, Camera.SubAction.Values subAction, Camera.SubAction.Values1 subAction1, Camera.SubAction.Values2 subAction2, String value) {
        // Builds the camera event from one action, three separate sub-action slots and a free-text
        // value; each public camera method below fills only the slot it needs and passes null for
        // the rest.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Camera.Action.getKey(), action);
        attrs.put(Camera.SubAction.getKey(), subAction);
        attrs.put(Camera.SubAction.getKey(), subAction1);
        attrs.put(Camera.SubAction.getKey(), subAction2);
        attrs.put(Camera.Value.getKey(), value);
        log(Camera.getEventName(), attrs, true);
    }
    /**
     * Flash clicks carry their state in the Values1 slot, while the first and Values2 slots and
     * the value stay null.
     */
    public static void cameraFlashClicked(Camera.SubAction.Values1 subAction) {
        camera(Camera.Action.Values.FlashClicked, null, subAction, null, null);
    }
    public static void cameraPhotoClicked() {
        camera(Camera.Action.Values.PhotoClicked, null, null, null, null);
    }
    /**
     * The shot code goes in as the free-text value; log converts it to a string again with
     * toString.
     */
    public static void cameraShotCodeChange(String shotCode) {
        camera(Camera.Action.Values.ShotCodeChange, null, null, null, shotCode);
    }
    /**
     * Switch clicks use the Values2 slot, which keeps their sub-action type apart from the flash
     * and video gesture values.
     */
    public static void cameraSwitchClicked(Camera.SubAction.Values2 subAction) {
        camera(Camera.Action.Values.SwitchClicked, null, null, subAction, null);
    }
    /**
     * The VideoClicked methods differ only in the gesture placed in the first sub-action slot, as
     * Start and Stop pairs for double tap, long press and single tap.
     */
    public static void cameraVideoClickedDoubleTapStart() { Analytics.camera(Camera.Action.Values.VideoClicked,  Camera.SubAction.Values.DoubleTapStart, null, null, null); }
    public static void cameraVideoClickedDoubleTapStop() { Analytics.camera(Camera.Action.Values.VideoClicked,  Camera.SubAction.Values.DoubleTapStop, null, null, null); }
    public static void cameraVideoClickedLongPressStart() {
        camera(Camera.Action.Values.VideoClicked, Camera.SubAction.Values.LongPressStart, null, null, null);
    }
    public static void cameraVideoClickedLongPressStop() { Analytics.camera(Camera.Action.Values.VideoClicked,  Camera.SubAction.Values.LongPressStop, null, null, null); }
    public static void cameraVideoClickedSingTapStart() {
        camera(Camera.Action.Values.VideoClicked, Camera.SubAction.Values.SingleTapStart, null, null, null);
    }
    public static void cameraVideoClickedSingleTapStop() { Analytics.camera(Camera.Action.Values.VideoClicked,  Camera.SubAction.Values.SingleTapStop, null, null, null); }

    // Chat
    private static void chat(Chat.Action.Values action, Chat.State.Values state) {
        // Chat events carry an action and an optional state; a received message passes no state
        // because there is no success or failure to report.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Chat.Action.getKey(), action);
        attrs.put(Chat.State.getKey(), state);
        log(Chat.getEventName(), attrs, false);
    }
    public static void chatReceive() {
        Analytics.chat(Chat.Action.Values.Receive, null);
    }
    public static void chatSend(boolean success) {
        // The boolean picks the state, e.g. chatSend(false) logs the Send action with state
        // Failed.
        Analytics.chat(Chat.Action.Values.Send, success?Chat.State.Values.Success:Chat.State.Values.Failed);
    }

    // Comment
    private static void comment(Comment.Action.Values action, Comment.SubAction.Values subAction, Comment.State.Values state) {
        // Shared by all comment actions: the sub-action is set only for Up, where it is On or Off,
        // and the state comes from the caller's success flag in each of the five wrappers.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Comment.Action.getKey(), action);
        attrs.put(Comment.SubAction.getKey(), subAction);
        attrs.put(Comment.State.getKey(), state);
        log(Comment.getEventName(), attrs, false);
    }
    public static void commentDelete(boolean success) {
        comment(Comment.Action.Values.Delete, null, success?Comment.State.Values.Success:Comment.State.Values.Failed);
    }
    public static void commentEdit(boolean success) {
        comment(Comment.Action.Values.Edit, null, success?Comment.State.Values.Success:Comment.State.Values.Failed);
    }
    public static void commentSend(boolean success) {
        comment(Comment.Action.Values.Send, null, success?Comment.State.Values.Success:Comment.State.Values.Failed);
    }
    /**
     * commentUpOff and commentUpOn share the Up action and differ only in the sub-action they
     * send.
     */
    public static void commentUpOff(boolean success) {
        comment(Comment.Action.Values.Up, Comment.SubAction.Values.Off, success?Comment.State.Values.Success:Comment.State.Values.Failed);
    }
    public static void commentUpOn(boolean success) {
        comment(Comment.Action.Values.Up, Comment.SubAction.Values.On, success?Comment.State.Values.Success:Comment.State.Values.Failed);
    }

    // ContentView
    public static void contentView(Activity activity, ViewName viewName, String className, ContentView.Visibility.Values visibility) {
        // Both guards are needed: setCurrentScreen needs the activity, and the event's content
        // name comes from viewName, so with either one missing nothing is recorded.
        if(viewName == null || activity == null)
            return;
        // Only Opened moves the analytics current screen, using the view name's string form and
        // the given class name; other visibility values still log the event below but leave the
        // current screen unchanged.
        if(visibility == ContentView.Visibility.Values.Opened)
            WAApplication.getAnalytics().setCurrentScreen(activity, viewName.toString(), className);
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(ContentView.ContentName.getKey(), viewName);
        attrs.put(ContentView.Visibility.getKey(), visibility);
        // Logged with printLog true, so screen changes also show in the local Timber log.
        log(ContentView.getEventName(), attrs, true);
    }

    // DeleteShot
    private static void deleteShot(DeleteShot.Action.Values action, ViewName viewName) {
        // The view name records where the delete was canceled or confirmed; the two public methods
        // below differ only in the action.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(DeleteShot.Action.getKey(), action);
        attrs.put(DeleteShot.InView.getKey(), viewName);
        log(DeleteShot.getEventName(), attrs, false);
    }
    public static void deleteShotCanceled(ViewName viewName) {
        deleteShot(DeleteShot.Action.Values.Canceled, viewName);
    }
    public static void deleteShotDeleted(ViewName viewName) {
        deleteShot(DeleteShot.Action.Values.Deleted, viewName);
    }

    // EnjoyingApp
    public static void enjoyingApp(boolean value) {
        // The answer picks one of two separate event names, not an attribute; passing null
        // attributes makes log send an empty Bundle.
        log((value?EnjoyingYes.getEventName():EnjoyingNo.getEventName()), null, false);
    }

    // FriendRequest
    private static void friendRequest(FriendRequest.Action.Values action, ViewName viewName) {
        // Takes the request action and the view it happened in, both stored as attributes.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(FriendRequest.Action.getKey(), action);
        attrs.put(FriendRequest.InView.getKey(), viewName);
        log(FriendRequest.getEventName(), attrs, false);
    }

    // HideShot
    private static void hideShot(HideShot.Action.Values action, ViewName viewName, HideShot.Type.Values type) {
        // All three hide methods pass the view and the type from the caller and fix only the
        // action: Cancel, Off or On.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(HideShot.Action.getKey(), action);
        attrs.put(HideShot.InView.getKey(), viewName);
        attrs.put(HideShot.Type.getKey(), type);
        log(HideShot.getEventName(), attrs, false);
    }
    public static void hideShotCancel(ViewName viewName, HideShot.Type.Values type) {
        Analytics.hideShot(HideShot.Action.Values.Cancel, viewName, type);
    }
    public static void hideShotOff(ViewName viewName, HideShot.Type.Values type) {
        Analytics.hideShot(HideShot.Action.Values.Off, viewName, type);
    }
    public static void hideShotOn(ViewName viewName, HideShot.Type.Values type) {
        Analytics.hideShot(HideShot.Action.Values.On, viewName, type);
    }

    // Invite
    private static void invite(Invite.Action.Values action) {
        // Invite events carry only the action, which is either copying or sharing the link.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Invite.Action.getKey(), action);
        log(Invite.getEventName(), attrs, false);
    }
    public static void inviteCopyLink() {
        Analytics.invite(Invite.Action.Values.CopyLink);
    }
    public static void inviteShareLink() {
        Analytics.invite(Invite.Action.Values.ShareLink);
    }

    // Join
    public static void joinClick(String tel, boolean success) {
        // Before the number is accepted, the user id and the user name are both written as empty
        // strings; setUser turns the null id into an empty string, and the typed phone number is
        // set as a user property.
        setUser(null, "", tel);
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(JoinClick.PhoneNumber.getKey(), tel);
        // success picks VALID or INVALID for the state attribute, next to the raw number.
        attrs.put(JoinClick.State.getKey(), success?JoinClick.State.Values.VALID:JoinClick.State.Values.INVALID);
        log(JoinClick.getEventName(), attrs, false);
    }
    public static void joinFail(String tel, String error) {
        // Uses the same user reset as joinClick, so a failed join sets the id and name to empty
        // strings; the error text is sent exactly as given.
        setUser(null, "", tel);
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(JoinFail.PhoneNumber.getKey(), tel);
        attrs.put(JoinFail.Error.getKey(), error);
        log(JoinFail.getEventName(), attrs, false);
    }
    public static void joinSuccess(String tel, Long user_id, String user_name) {
        // Only this join method passes a real id and name to setUser; if user_id is null it still
        // becomes an empty string there.
        setUser(user_id, user_name, tel);
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(JoinSuccess.PhoneNumber.getKey(), tel);
        log(JoinSuccess.getEventName(), attrs, false);
    }
    public static void joinType(JoinPresenter.JoinStep step, String tel) {
        setUser(null, "", tel);
        AttrMap attrs = new AttrMap();
        attrs.put(Join.PhoneNumber.getKey(), tel);
        // The step's string form is added straight onto the base event name with no separator, so
        // each join step is logged under an event name of its own.
        log(Join.getEventName()+step, attrs, false);
    }

    // Location
    public static void location(Double latitude, Double longitude, Float accuracy, Float speed, Float bearing, Long gpsTime) {
        // All six readings are attached, and log turns each one into a string with toString before
        // it reaches the Bundle.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Location.Latitude.getKey(),latitude);
        attrs.put(Location.Longitude.getKey(),longitude);
        attrs.put(Location.Accuracy.getKey(),accuracy);
        attrs.put(Location.Speed.getKey(),speed);
        attrs.put(Location.Bearing.getKey(),bearing);
        attrs.put(Location.GpsTime.getKey(),gpsTime);
        log(Location.getEventName(), attrs, false);
    }

    // When printLog is set, the event and its attributes are also written to the local log
    private static void log(String eventName, AttrMap<String, Object> attrs, boolean printLog) {
        // The debug line is built only when printLog is set. For example, event X with attributes
        // a=1 and b=2 gives WAEVENT:X, a tab, a:1, a tab, b:2 and a trailing tab, with the pairs
        // in the map's iteration order.
        StringBuilder debug = new StringBuilder();
        if(printLog)
            debug.append("WAEVENT:").append(eventName).append("\t");
        // Every attribute goes into the Bundle as a string whatever its type, so numbers, enums
        // and view names reach logEvent as their toString text.
        Bundle b=new Bundle();
        // Events without attributes pass null here; they skip the loop and are sent with an empty
        // Bundle.
        if(attrs != null)
            for (Map.Entry<String, Object> attr:attrs.entrySet()) {
                String k = attr.getKey();
                Object v = attr.getValue();
                b.putString(k, v.toString());
                if(printLog)
                    debug.append(k).append(":").append(v.toString()).append("\t");
            }
        if(printLog)
            Timber.i(debug.toString());
        // An exception thrown by logEvent is written to Timber and caught here, so it does not
        // reach the screen that reported the event.
        try {
            WAApplication.getAnalytics().logEvent(eventName, b);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Map
    public static void map(co.welmevia.analytics.events.Map.Action.Values action, co.welmevia.analytics.events.Map.State.Values state, String value) {
        // The fully qualified name is needed because java.util.Map is imported for the entry loop
        // in log.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(co.welmevia.analytics.events.Map.Action.getKey(), action);
        attrs.put(co.welmevia.analytics.events.Map.State.getKey(), state);
        attrs.put(co.welmevia.analytics.events.Map.Value.getKey(), value);
        log(co.welmevia.analytics.events.Map.getEventName(), attrs, false);
    }
    public static void mapCurrentLocation(Double latitude, Double longitude) {
        // Latitude and longitude are joined with a pipe, e.g. 52.5 and 13.4 give 52.5|13.4; a null
        // Double becomes the text null through string concatenation.
        Analytics.map(co.welmevia.analytics.events.Map.Action.Values.CurrentLocation, null, latitude+"|"+longitude);
    }
    public static void mapMove(Double latitude, Double longitude) {
        Analytics.map(co.welmevia.analytics.events.Map.Action.Values.Move, null, latitude+"|"+longitude);
    }

    // MapSearch
    private static void mapSearch(MapSearch.Action.Values action, String value) {
        // The value is either the typed search text or the selected position, depending on the
        // action.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(MapSearch.Action.getKey(), action);
        attrs.put(MapSearch.Value.getKey(), value);
        log(MapSearch.getEventName(), attrs, false);
    }
    public static void mapSearchSearch(String query) {
        Analytics.mapSearch(MapSearch.Action.Values.Search, query);
    }
    public static void mapSearchSelect(String latLng) {
        // latLng is passed through in whatever form the caller built it.
        Analytics.mapSearch(MapSearch.Action.Values.Select, latLng);
    }

    // MapZoom
    private static void mapZoom(co.welmevia.analytics.events.Map.State.Values state, String value) {
        // Zoom is recorded as a Map event with the Zoom action, the direction as its state and the
        // zoom level as its value, not under an event name of its own.
        map(co.welmevia.analytics.events.Map.Action.Values.Zoom, state, value);
    }
    public static void mapZoomIn(Float zoom) {
        // zoom must not be null, because toString is called on it directly; for example, 15.5f is
        // sent as 15.5.
        Analytics.mapZoom(co.welmevia.analytics.events.Map.State.Values.In, zoom.toString());
    }
    public static void mapZoomOut(Float zoom) {
        Analytics.mapZoom(co.welmevia.analytics.events.Map.State.Values.Out, zoom.toString());
    }

    // MarketOpened
    public static void marketOpened() {
        // Sent as a bare event name with no attributes.
        log(MarketOpened.getEventName(), null, false);
    }

    // MediaDetail
    private static void mediaDetail(MediaDetail.Action.Values action, MediaDetail.SubAction.Values subAction, MediaDetail.SubAction.Values1 subAction1, Long id) {
        // Swipes fill the first sub-action slot with a direction, and zooms fill the Values1 slot
        // with In or Out; the media id goes in as the value in both cases.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(MediaDetail.Action.getKey(), action);
        attrs.put(MediaDetail.SubAction.getKey(), subAction);
        attrs.put(MediaDetail.SubAction.getKey(), subAction1);
        attrs.put(MediaDetail.Value.getKey(), id);
        log(MediaDetail.getEventName(), attrs, false);
    }
    public static void mediaDetailSwipe(SwipeGestureDetector.Direction direction, Long id) {
        // A null direction makes the switch throw a NullPointerException, and a direction outside
        // these four cases logs nothing.
        switch (direction) {
            case UP: mediaDetail(MediaDetail.Action.Values.Swipe, MediaDetail.SubAction.Values.Up, null, id); break;
            case DOWN: mediaDetail(MediaDetail.Action.Values.Swipe, MediaDetail.SubAction.Values.Down, null, id); break;
            case LEFT: mediaDetail(MediaDetail.Action.Values.Swipe, MediaDetail.SubAction.Values.Left, null, id); break;
            case RIGHT: mediaDetail(MediaDetail.Action.Values.Swipe, MediaDetail.SubAction.Values.Right, null, id); break;
        }
    }
    public static void mediaDetailZoomIn(Long id) {
        mediaDetail(MediaDetail.Action.Values.Zoom, null, MediaDetail.SubAction.Values1.In, id);
    }
    public static void mediaDetailZoomOut(Long id) {
        mediaDetail(MediaDetail.Action.Values.Zoom, null, MediaDetail.SubAction.Values1.Out, id);
    }

    // MockLocationShot
    public static void mockLocationShot() {
        // Sent with no attributes, so only the event name is recorded.
        log(MockLocationShot.getEventName(), null,false);
    }

    // Navigate
    public static void navigate(ViewName from, ViewName to) {
        // Records the view being left and the view being opened as two attributes of one event.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Navigate.From.getKey(),from);
        attrs.put(Navigate.To.getKey(),to);
        log(Navigate.getEventName(), attrs, false);
    }

    // Network
    private static void network(Network.Type.Values networkType, Network.Class.Values networkClass) {
        // Only mobile connections carry a generation class; Ethernet, Wifi and None pass null for
        // it.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Network.Type.getKey(), networkType);
        attrs.put(Network.Class.getKey(),networkClass);
        log(Network.getEventName(), attrs, false);
    }
    public static void networkEthernet() {
        network(Network.Type.Values.Ethernet, null);
    }
    public static void networkMobile2G() {
        network(Network.Type.Values.Mobile, Network.Class.Values.G_2);
    }
    public static void networkMobile3G() {
        network(Network.Type.Values.Mobile, Network.Class.Values.G_3);
    }
    public static void networkMobile4G() {
        network(Network.Type.Values.Mobile, Network.Class.Values.G_4);
    }
    public static void networkNone() {
        network(Network.Type.Values.None, null);
    }
    public static void networkWifi() {
        network(Network.Type.Values.Wifi, null);
    }

    // Permission
    private static void permission(Permission.Action.Values action, Permission.State.Values state) {
        // Permission results are logged with printLog true, like camera and content-view events,
        // so each grant or refusal also appears in the local log.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Permission.Action.getKey(), action);
        attrs.put(Permission.State.getKey(), state);
        log(Permission.getEventName(), attrs, true);
    }
    public static void permissionCamera(boolean allow) {
        // allow maps to Allowed or Disallowed; the five permission methods differ only in which
        // permission they name as the action.
        Analytics.permission(Permission.Action.Values.Camera, allow?Permission.State.Values.Allowed:Permission.State.Values.Disallowed);
    }
    public static void permissionLocation(boolean allow) {
        Analytics.permission(Permission.Action.Values.Location, allow?Permission.State.Values.Allowed:Permission.State.Values.Disallowed);
    }
    public static void permissionMicrophone(boolean allow) {
        Analytics.permission(Permission.Action.Values.Microphone, allow?Permission.State.Values.Allowed:Permission.State.Values.Disallowed);
    }
    public static void permissionPhone(boolean allow) {
        Analytics.permission(Permission.Action.Values.Phone, allow?Permission.State.Values.Allowed:Permission.State.Values.Disallowed);
    }
    public static void permissionStorage(boolean allow) {
        Analytics.permission(Permission.Action.Values.Storage, allow?Permission.State.Values.Allowed:Permission.State.Values.Disallowed);
    }

    // POI
    private static void poi(POI.Action.Values action, ViewName viewName) {
        // Follow and unfollow share this builder and differ only in the action; the view name
        // records where the change was made.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(POI.Action.getKey(), action);
        attrs.put(POI.InView.getKey(), viewName);
        log(POI.getEventName(), attrs, false);
    }
    public static void poiFollow(ViewName viewName) {
        poi(POI.Action.Values.Follow, viewName);
    }
    public static void poiUnfollow(ViewName viewName) {
        poi(POI.Action.Values.UnFolow, viewName);
    }

    // PostShot
    public static void postShot() {
        // Logs only the event name, with no attributes.
        log(PostShot.getEventName(), null,false);
    }
    public static void postShotCancel() {

    }
    public static void postShotShotCodeAdded(String shotCode) {

    }
    public static void postShotShotCodeRemoved(String shotCode) {

    }
    public static void postShotText(String postText) {

    }

    // Profile
    private static void profile(Profile.Action.Values action, Profile.State.Values state) {
        // The profile methods take the state enum from the caller instead of building it from a
        // boolean, so any state value the enum defines can be reported.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Profile.Action.getKey(), action);
        attrs.put(Profile.State.getKey(), state);
        log(Profile.getEventName(), attrs, false);
    }
    public static void profileChangePassword(Profile.State.Values state) {
        profile(Profile.Action.Values.ChangePassword, state);
    }
    public static void profileSendFeedback(Profile.State.Values state) {
        profile(Profile.Action.Values.SendFeedback, state);
    }
    public static void profileSetPhone(Profile.State.Values state) {
        profile(Profile.Action.Values.SetPhone, state);
    }
    public static void profileSetValidationCode(Profile.State.Values state) {
        profile(Profile.Action.Values.SetValidationCode, state);
    }
    public static void profileUpdateEmail(Profile.State.Values state) {
        profile(Profile.Action.Values.UpdateEmail, state);
    }
    public static void profileUploadPhoto(Profile.State.Values state) {
        profile(Profile.Action.Values.UploadPhoto, state);
    }

    // RateApp
    public static void rateApp() {
        log(RateApp.getEventName(), null, false);
    }

    // SetUser
    public static void setUser(Long user_id, String email) {
        // A null id is stored as an empty string both as the Crashlytics user id and as the
        // analytics user property, so the two stay the same.
        String user_id_string = user_id==null?"":user_id.toString();
        FirebaseCrashlytics.getInstance().setUserId(user_id_string);
        WAApplication.getAnalytics().setUserProperty(AnalyticsConstants.UserId, user_id_string);
        // The email is set as given, without the null-to-empty conversion used for the id.
        WAApplication.getAnalytics().setUserProperty(AnalyticsConstants.Email, email);
    }
    public static void setUser(Long user_id, String user_name, String tel) {
        // This overload records a name and phone number instead of an email, and the join methods
        // use it; the id is turned into a string the same way.
        String user_id_string = user_id==null?"":user_id.toString();
        FirebaseCrashlytics.getInstance().setUserId(user_id_string);
        WAApplication.getAnalytics().setUserProperty(AnalyticsConstants.UserId, user_id_string);
        WAApplication.getAnalytics().setUserProperty(AnalyticsConstants.UserName, user_name);
        WAApplication.getAnalytics().setUserProperty(AnalyticsConstants.PhoneNumber, tel);
    }

    // Settings
    private static void settings(Settings.Item.Values item, Settings.State.Values state , Settings.State.Values1 state1) {
        // On/off items fill the first state slot, visibility items fill the second with a Values1
        // value, and settingsUpdateSettings passes neither.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Settings.Item.getKey(), item);
        attrs.put(Profile.State.getKey(), state);
        attrs.put(Profile.State.getKey(), state1);
        log(Settings.getEventName(), attrs, false);
    }
    public static void settingsAskFollowCustomPlace(boolean askFollowCustomPlace) {
        // For example, true logs the AskFollowCustomPlace item with state On and no visibility
        // value.
        settings(Settings.Item.Values.AskFollowCustomPlace, askFollowCustomPlace?Settings.State.Values.On:Settings.State.Values.Off, null);
    }
    public static void settingsFavoriteListVisibility(Settings.State.Values1 visibility) {
        // The visibility methods pass the caller's Values1 value through unchanged and leave the
        // on/off slot null.
        settings(Settings.Item.Values.FavoriteListVisibility, null, visibility);
    }
    public static void settingsFriendListVisibility(Settings.State.Values1 visibility) {
        settings(Settings.Item.Values.FriendListVisibility, null, visibility);
    }
    public static void settingsNoNeedAskFriend(boolean noNeedAskFriend) {
        settings(Settings.Item.Values.NoNeedAskFriend, noNeedAskFriend?Settings.State.Values.On:Settings.State.Values.Off, null);
    }
    public static void settingsNotifyFriend(boolean notifyFriend) {
        settings(Settings.Item.Values.NotifyFriend, notifyFriend?Settings.State.Values.On:Settings.State.Values.Off, null);
    }
    public static void settingsPlacesListVisibility(Settings.State.Values1 visibility) {
        settings(Settings.Item.Values.PlacesListVisibility, null, visibility);
    }
    public static void settingsQuickShot(boolean quickShot) {
        settings(Settings.Item.Values.QuickShot, quickShot?Settings.State.Values.On:Settings.State.Values.Off, null);
    }
    public static void settingsSaveGalery(boolean saveGallery) {
        settings(Settings.Item.Values.SaveGalery, saveGallery?Settings.State.Values.On:Settings.State.Values.Off, null);
    }
    public static void settingsShotListVisibility(Settings.State.Values1 visibility) {
        settings(Settings.Item.Values.ShotListVisibility, null, visibility);
    }
    public static void settingsShowAlertBeforeHide(boolean showAlertBeforeHide) {
        settings(Settings.Item.Values.ShowAlertBeforeHide, showAlertBeforeHide?Settings.State.Values.On:Settings.State.Values.Off, null);
    }
    public static void settingsUpdateSettings() {
        // Records only the item, with both state slots null.
        settings(Settings.Item.Values.UpdateSettings, null, null);
    }
    public static void settingsWhoCanSeeNewShot(Settings.State.Values1 visibility) {
        settings(Settings.Item.Values.WhoCanSeeNewShot, null, visibility);
    }

    // ShareSocial
    public static void shareSocial(ViewName viewName, String value) {
        // The view name and a free-text value are sent as given.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(ShareSocial.InView.getKey(), viewName);
        attrs.put(ShareSocial.Value.getKey(), value);
        log(ShareSocial.getEventName(), attrs, false);
    }

    // Take Shot
    public static void takePhotoShot() {
        // Photo and video shots share one event and differ only in the media type attribute.
        Analytics.takeShot(TakeShot.MediaType.Values.PHOTO_SHOT);
    }
    private static void takeShot(TakeShot.MediaType.Values mediaType) {
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(TakeShot.MediaType.getKey(), mediaType);
        log(TakeShot.getEventName(), attrs, false);
    }
    public static void takeVideoShot() {
        Analytics.takeShot(TakeShot.MediaType.Values.VIDEO_SHOT);
    }

    // Touch
    public static void touch(MotionEvent event) {
        String action;
        // MotionEvent.actionToString is available only from API 19, so older devices send the raw
        // numeric action instead, e.g. 0 for ACTION_DOWN.
        if(Build.VERSION.SDK_INT>18)
            action = event.actionToString(event.getAction());
        else
            action = event.getAction()+"";
        // Pointer coordinates are joined with a pipe in pointer-index order, with no separator
        // after the last one; e.g. pointers at (10,20) and (30,40) give x 10.0|30.0 and y
        // 20.0|40.0.
        StringBuilder xCoordinates = new StringBuilder();
        StringBuilder yCoordinates = new StringBuilder();
        int pointerCount = event.getPointerCount();
        // Both times are read from the event's uptime clock, so the event time minus the down time
        // is how long the gesture has been held.
        long eventTime = event.getEventTime();
        long getDownTime = event.getDownTime();
        for (int i = 0; i < pointerCount; i++) {
            xCoordinates.append(event.getX(i));
            yCoordinates.append(event.getY(i));
            if(i!=pointerCount-1) {
                xCoordinates.append("|");
                yCoordinates.append("|");
            }
        }
        touch(action, xCoordinates.toString(), yCoordinates.toString(), pointerCount, eventTime, getDownTime);
    }
    private static void touch(String action, String xCoordinates, String yCoordinates, int pointerCount, long eventTime, long getDownTime) {
        // The pointer count is sent next to the joined coordinate strings, so the number of
        // pipe-separated parts in each can be checked against it.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Touch.Action.getKey(), action);
        attrs.put(Touch.XCoordinates.getKey(), xCoordinates);
        attrs.put(Touch.YCoordinates.getKey(), yCoordinates);
        attrs.put(Touch.PointerCount.getKey(), pointerCount);
        attrs.put(Touch.EventTime.getKey(), eventTime);
        attrs.put(Touch.DownTime.getKey(), getDownTime);
        log(Touch.getEventName(), attrs, false);
    }

    // Video
    private static void video(Video.Action.Values action, ViewName viewName) {
        // The six video methods share this builder and differ only in the action; the view name
        // records where the player was.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Video.Action.getKey(), action);
        attrs.put(Video.InView.getKey(), viewName);
        log(Video.getEventName(), attrs, false);
    }
    public static void videoError(ViewName viewName) {
        video(Video.Action.Values.Error, viewName);
    }
    public static void videoLoad(ViewName viewName) {
        video(Video.Action.Values.Load, viewName);
    }
    public static void videoMute(ViewName viewName) {
        video(Video.Action.Values.Mute, viewName);
    }
    public static void videoPause(ViewName viewName) {
        video(Video.Action.Values.Pause, viewName);
    }
    public static void videoPlay(ViewName viewName) {
        video(Video.Action.Values.Play, viewName);
    }
    public static void videoUnMute(ViewName viewName) {
        video(Video.Action.Values.UnMute, viewName);
    }

    // Vote
    private static void vote(Vote.Action.Values action, Vote.SubAction.Values value, ViewName viewName) {
        // Holds the direction as the action, the On/Off toggle as the sub-action and the view
        // where the vote was cast.
        AttrMap<String, Object> attrs = new AttrMap<>();
        attrs.put(Vote.Action.getKey(), action);
        attrs.put(Vote.SubAction.getKey(), value);
        attrs.put(Vote.InView.getKey(), viewName);
        log(Vote.getEventName(), attrs, false);
    }
    /**
     * Fixes the Down action, so the public On and Off methods only choose the sub-action.
     */
    private static void voteDown(Vote.SubAction.Values value, ViewName viewName) {
        Analytics.vote(Vote.Action.Values.Down, value, viewName);
    }
    public static void voteDownOff(ViewName viewName) {
        Analytics.voteDown(Vote.SubAction.Values.Off, viewName);
    }
    public static void voteDownOn(ViewName viewName) {
        Analytics.voteDown(Vote.SubAction.Values.On, viewName);
    }
    /**
     * Same as voteDown, but with the Up action.
     */
    private static void voteUp(Vote.SubAction.Values value, ViewName viewName) {
        Analytics.vote(Vote.Action.Values.Up, value, viewName);
    }
    public static void voteUpOff(ViewName viewName) {
        Analytics.voteUp(Vote.SubAction.Values.Off, viewName);
    }
    public static void voteUpOn(ViewName viewName) {
        Analytics.voteUp(Vote.SubAction.Values.On, viewName);
    }

    // WalletOpened
    public static void walletOpened() {
        // Sent as a bare event name with no attributes.
        log(WalletOpened.getEventName(), null, false);
    }
}
