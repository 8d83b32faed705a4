/*
 * Declares the Retrofit contract for the app's REST backend: each method pairs an HTTP verb and a
 * path under /api/v1 with typed parameters, and Retrofit.create turns the interface into a working
 * client. Path, query and body annotations decide where each argument goes in the request. The
 * converters configured on the Retrofit instance turn request bodies and response types such as
 * Share or IdList to and from the wire format. Every method returns a Call that sends nothing
 * until execute or enqueue is called, and a Call can run only once, so retries need clone().
 * Several methods hit the same endpoint and differ only in which optional parameters they send.
 */
package app.api;

import app.attestation.model.AttestationData;
import app.badge.CountedItem;
import app.chat.ChatDraft;
import app.challenge.Challenge;
import app.challenge.ShotFilter;
import app.device.DeviceInfo;
import app.market.model.GeoSearchRequest;
import app.market.model.MarketItemRequest;
import app.market.model.OrderResponse;
import app.market.model.PurchaseRequest;
import app.model.Chat2;
import app.model.ChatMessageNotice;
import app.model.FeedbackRequest;
import app.model.Follow;
import app.model.Friend;
import app.model.GeoBox;
import app.model.LocationLog;
import app.model.LoginResponse;
import app.model.Message;
import app.model.MessageRequest;
import app.model.NotificationType;
import app.model.notification.Notification2;
import app.model.notification.NotificationCounts;
import app.model.notification.NotificationKeyword;
import app.model.permission.PermissionRecord;
import app.model.phone.PhoneRequest;
import app.model.phone.ValidationRequest;
import app.model.shot.AdsVisibility;
import app.model.shot.ShotPromo;
import app.model.donation.Donation;
import app.model.geo.SearchRequest;
import app.model.auth.ChallengeResponse;
import app.model.auth.ShareListResponse;
import app.model.auth.SignupRequest;
import app.model.interest.InterestItem;
import app.model.invite.InviteRequest;
import app.model.invite.Inviter;
import app.model.response.DeletionResponse;
import app.model.user.Activity2;
import app.model2.Comment2;
import app.model2.GeoPoint;
import app.model2.Interaction;
import app.model2.MuteRequest;
import app.model2.Poi;
import app.model2.PoiShare;
import app.model2.Share;
import app.model3.ChangePasswordRequest;
import app.model3.DeviceRegistration;
import app.model3.ResetPasswordRequest;
import app.model3.UserProfile;
import app.model3.UserSummary;
import app.model4.CoordinateList;
import app.model4.CurrencyRate;
import app.model4.IdList;
import app.model4.PinChange;
import app.model4.PlaceDetails;
import app.model4.UsernameRequest;
import app.photo.PhotoRequest;
import app.photo.PhotoResult;
import app.recommend.Recommendations;
import app.report.ReportReason;
import app.report.Violations;
import app.shot.HelpNode;
import app.storage.StorageConfig;
import app.task.Task2;
import app.task.TaskUser;
import app.upload.UploadSession;
import app.upload.UploadType;
import app.wallet.Prize;
import app.wallet.WalletTransaction;
import app.wallet.referral.Referral;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds no state of its own. The base URL, HTTP client and converters come from the Retrofit
 * builder that creates the implementation. Paths starting with "/" resolve against the host root
 * of that base URL, not against any path segment it carries.
 */
public interface ShotApiService {

    // Place and POI related endpoints
    @GET("/api/v1/poi/place/{placeid}")
    Call<Poi> getPlace(@Path("placeid") String placeId);

    /**
     * The hash replaces {shothash}, and Retrofit URL-encodes path values by default, so a hash
     * containing "/" stays one encoded segment instead of adding segments.
     */
    @GET("/api/v1/share/shot/{shothash}")
    Call<Share> getShotByHash(@Path("shothash") String hashId);

    /**
     * Takes no arguments and returns an AttestationData. That is the same type checkAttestation
     * posts as its body, so a value obtained here can be filled in and sent back there.
     */
    @POST("/api/v1/mobile/getNonce")
    Call<AttestationData> getNonce();

    /**
     * Path values must not be null; Retrofit throws IllegalArgumentException while building the
     * request if poiId is null.
     */
    @GET("/api/v1/poi/poi/{poiid}")
    Call<Poi> getPoi(@Path("poiid") Long poiId);

    /**
     * Retrofit leaves a null query value out of the URL, so passing null for maxLocationLogId
     * sends the request with no cursor. Passing the last id already held sends it as
     * maxLocationLogid.
     */
    @GET("/api/v1/poi/{poiid}/people")
    Call<List<LocationLog>> getPoiPeople(@Path("poiid") Long poiId, @Query("maxLocationLogid") Long maxLocationLogId);

    /**
     * Posts the shot ids the client already holds as an IdList body. getPoiTopShotsAll below hits
     * the same URL with no body parameter.
     */
    @POST("/api/v1/poi/topshotss/{poiid}")
    Call<List<Share>> getPoiTopShots(@Path("poiid") Long poiId, @Body IdList clientShotIds);

    @POST("/api/v1/poi/topshotss/{poiid}")
    Call<List<Share>> getPoiTopShotsAll(@Path("poiid") Long poiId);

    /**
     * Same endpoint as searchPoiRecentShots, but without the client id list in the body.
     */
    @POST("/api/v1/poi/mostrecentshotss/{poiid}")
    Call<List<Share>> getPoiRecentShots(@Path("poiid") Long poiId);

    /**
     * Identical URL to getPoiRecentShots; this variant adds the IdList of shots already held on
     * the client.
     */
    @POST("/api/v1/poi/mostrecentshotss/{poiid}")
    Call<List<Share>> searchPoiRecentShots(@Path("poiid") Long poiId, @Body IdList clientShotIds);

    // Media and storage endpoints
    @GET("/api/v1/shot/gcsConfig")
    Call<StorageConfig> getGcsConfig();

    // Share related endpoints
    @GET("/api/v1/share/{shareid}")
    Call<Share> getShare(@Path("shareid") Long shareId);

    /**
     * Sends the whole Share as the PUT body. The Void result means any response body is ignored,
     * so success is known only from the HTTP status.
     */
    @PUT("/api/v1/share/{shareid}")
    Call<Void> updateShare(@Path("shareid") Long shareId, @Body Share share);

    @DELETE("/api/v1/share/{shareid}")
    Call<Void> deleteShare(@Path("shareid") Long shareId);

    // User profile and preferences
    @GET("/api/v1/user/{userid}")
    Call<UserSummary> getUserProfile(@Path("userid") long userId);

    /**
     * A POST carrying only the path id and no body, answered with a list of InterestItem.
     */
    @POST("/api/v1/user/numbersoffans/{userid}")
    Call<List<InterestItem>> getFanCounts(@Path("userid") Long userId);

    /**
     * These static headers are added to every request from this method. The String result has to
     * be produced by whichever converter the Retrofit instance has installed for String.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @PUT("/api/v1/auth/profile")
    Call<String> updateProfile(@Body UserProfile userProfile);

    /**
     * The blocked user's id travels as a query parameter on a bodiless POST. If it is null, the
     * parameter is dropped from the URL.
     */
    @POST("/api/v1/user/unblockuser")
    Call<Void> unblockUser(@Query("blockedUserId") Long blockedUserId);

    /**
     * Returns a bare number, which the response converter must be able to read as a Long.
     */
    @GET("/api/v1/user/recentwowerscount/{userid}")
    Call<Long> getRecentWowersCount(@Path("userid") Long userId);

    /**
     * Retrofit binds arguments by annotation, not by position, so putting the body before the path
     * id changes nothing.
     */
    @POST("/api/v1/user/recentwowers/{userid}")
    Call<List<UserProfile>> getRecentWowers(@Body IdList shotIds, @Path("userid") Long userid);

    // Timeline related endpoints
    @POST("/api/v1/timeline/discover")
    Call<List<Share>> getDiscoverTimeline(@Body ChatDraft request);

    /**
     * Like the discover, sm, tag and search timelines and the challenge and donation shot lists,
     * this takes a ChatDraft as its request body. A change to that type therefore reaches all of
     * those endpoints.
     */
    @POST("/api/v1/timeline/following")
    Call<List<Share>> getFollowingTimeline(@Body ChatDraft request);

    @POST("/api/v1/timeline/sm")
    Call<List<Share>> getSmTimeline(@Body ChatDraft request);

    /**
     * tagKey fills {tagkey} and is URL-encoded. The same ChatDraft body used by the other
     * timelines rides along.
     */
    @POST("/api/v1/timeline/tagv2/{tagkey}")
    Call<List<Share>> getTagTimeline(@Path("tagkey") String tagKey, @Body ChatDraft request);

    // Chat messaging
    @GET("/api/v1/messaging/messages/{chatid}")
    Call<List<Message>> getChatMessages(@Path("chatid") Long chatId, @Query("maxMessageid") Long maxMessageId);

    /**
     * Addressed by the other user's id rather than a chat id. A null shareId is left out of the
     * query.
     */
    @GET("/api/v1/messaging/chats/{userid}")
    @Headers("Content-Type: application/json")
    Call<Chat2> getChat(@Path("userid") Long userId, @Query("shareid") Long shareId);

    /**
     * The argument named maxChatId is sent under the query name maxMessageid. Both query values
     * are omitted when null.
     */
    @GET("/api/v1/messaging/chats")
    Call<List<Chat2>> getChats(@Query("shareid") Long shareId, @Query("maxMessageid") Long maxChatId);

    /**
     * A GET with no body whose Void result means only the status code is seen.
     */
    @GET("/api/v1/messaging/messages/{chatid}/markallread")
    Call<Void> markChatRead(@Path("chatid") Long chatId);

    @HTTP(method = "DELETE", path = "/api/v1/messaging/messages", hasBody = true)
    Call<Void> deleteMessages(@Body IdList messageIds);

    @HTTP(method = "DELETE", path = "/api/v1/messaging/messages/{chatid}/message", hasBody = true)
    Call<Void> deleteMessage(@Path("chatid") Long chatId, @Body IdList messageId);

    /**
     * The path holds the recipient user id, not a chat id. The optional shareid query links the
     * message to a share, and the server answers with a ChatMessageNotice.
     */
    @POST("/api/v1/messaging/messages/{userid}")
    Call<ChatMessageNotice> sendMessage(@Path("userid") Long toUserId, @Query("shareid") Long shareId, @Body MessageRequest addMessage);

    /**
     * accept is a boxed Boolean, so null drops the parameter entirely, while true or false is sent
     * as text.
     */
    @POST("/api/v1/messaging/acceptOrReject/{chatid}")
    Call<Void> acceptOrRejectChat(@Path("chatid") Long chatId, @Query("accept") Boolean accept);

    // Poi
    @POST("/api/v1/poi/{poiid}/forward")
    Call<Void> forwardPoi(@Path("poiid") Long poiId, @Body IdList selectedFriendsIds);

    // Algorithm and recommendation
    @POST("/api/v1/user/interestscore")
    Call<List<UserProfile>> getInterestScores(@Body IdList userIds, @Query("filter") String filter);

    // Search endpoints
    @GET("/api/v1/user")
    Call<List<UserProfile>> searchUsers(@Query("keyword") String keyword, @Query("maxUserId") Long maxUserid);

    /**
     * Combines a free-text query parameter with a body of coordinates in one POST.
     */
    @POST("/api/v1/shot/locations")
    Call<List<PlaceDetails>> searchShotLocations(@Query("text") String text, @Body CoordinateList coordinates);

    @POST("/api/v1/shot/search")
    Call<List<Share>> searchShots(@Body ChatDraft request);

    // Map and location endpoints
    @POST("/api/v1/trend/places")
    Call<List<app.model2.Follow>> getTrendPlaces(@Query("followid") Long followId, @Body GeoBox geoBox);

    /**
     * Takes the same GeoBox type that getUserMap and getMyWoWedMapBounds return, so a box fetched
     * there can be posted here directly.
     */
    @POST("/api/v1/trend/poi")
    Call<List<Poi>> getTrendPois(@Body GeoBox geoBox);

    /**
     * Returns a GeoBox for the user. Its type fits straight into the trend endpoints' request
     * bodies.
     */
    @GET("/api/v1/map/{userid}")
    Call<GeoBox> getUserMap(@Path("userid") Long userId);

    // Wallet endpoints
    @POST("/api/v1/wallet/coinsfromfriends")
    Call<List<Referral>> getFriendCoins(@Body IdList friendIds);

    /**
     * Same endpoint as getFriendCoins, but with no friend id list. Retrofit sends an empty POST
     * body.
     */
    @POST("/api/v1/wallet/coinsfromfriends")
    Call<List<Referral>> getFriendCoinsAll();

    @GET("/api/v1/wallet/walletSummary")
    Call<List<Prize>> getWalletSummary();

    /**
     * Paging cursor: null omits maxWalletId, otherwise the lowest id already shown is passed
     * along.
     */
    @GET("/api/v1/wallet/wallethistory")
    Call<List<WalletTransaction>> getWalletHistory(@Query("maxWalletId") Long maxWalletId);

    // Market and commerce endpoints
    @POST("/api/v1/market/shopsAround")
    Call<Recommendations> getShopsAround(@Body GeoSearchRequest request);

    /**
     * Purchase is two steps. This request takes a MarketItemRequest, and verifyPurchase follows
     * with a PurchaseRequest. Both return an OrderResponse.
     */
    @POST("/api/v1/market/purchaseRequest")
    Call<OrderResponse> requestPurchase(@Body MarketItemRequest purchaseRequest);

    /**
     * Takes the same PurchaseRequest type that notifyFriends uses, so one object can feed both
     * calls.
     */
    @POST("/api/v1/market/purchaseVerify")
    Call<OrderResponse> verifyPurchase(@Body PurchaseRequest purchaseRequest);

    @POST("/api/v1/market/notificationToFriends")
    Call<Void> notifyFriends(@Body PurchaseRequest purchaseRequest);

    // Authentication and account management
    @POST("/api/v1/auth/permission")
    Call<Void> setPermission(@Body PermissionRecord permissionRequest);

    /**
     * The Void result carries no data. Whether the username is accepted shows only through the
     * HTTP status on the Response.
     */
    @GET("/api/v1/auth/checkusername")
    Call<Void> checkUsername(@Query("username") String username);

    /**
     * Posts a full UserProfile to the auth username endpoint. setUsername posts a UsernameRequest
     * to a different path and returns a UserSummary.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/auth/username")
    Call<Void> updateUsername(@Body UserProfile userProfile);

    @POST("/api/v1/auth/resetPassword")
    Call<Void> resetPassword(@Body ResetPasswordRequest request);

    /**
     * The enum is turned into query text by the Retrofit string converter, which by default is its
     * toString().
     */
    @GET("/api/v1/auth/gcs")
    Call<UploadSession> getGcsInfo(@Query("type") UploadType uploadType);

    @GET("/api/v1/auth/profile")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    Call<UserSummary> getProfile();

    /**
     * The bodiless counterpart of getGcsInfo; it also returns an UploadSession. The join flow has
     * token-scoped versions of both.
     */
    @GET("/api/v1/auth/sts")
    Call<UploadSession> getSts();

    @POST("/api/v1/auth/botAccesToken")
    Call<LoginResponse> getBotAccessToken();

    @GET("/api/v1/auth/totalcoin")
    Call<TaskUser> getTotalCoin();

    /**
     * Both event-log methods share one URL. This one sends only query parameters, and a null
     * uniqueId is left out.
     */
    @POST("/api/v1/auth/eventlog")
    Call<Void> logEvent(@Query("event") String event, @Query("uniqueid") String uniqueId);

    /**
     * The body is typed Object, so the converter serializes whatever runtime type is passed.
     */
    @POST("/api/v1/auth/eventlog")
    Call<Void> logEventWithBody(@Query("event") String event, @Query("uniqueid") String uniqueId, @Body Object eventData);

    @PUT("/api/v1/auth/changePassword")
    Call<Void> changePassword(@Body ChangePasswordRequest request);

    @POST("/api/v1/auth/feedback")
    Call<Void> sendFeedback(@Body FeedbackRequest feedback);

    /**
     * Registering and unregistering use the same DeviceRegistration body type. Removal is a DELETE
     * with that body.
     */
    @POST("/api/v1/auth/devicetoken")
    Call<Void> registerDeviceToken(@Body DeviceRegistration deviceInfo);

    @HTTP(method = "DELETE", path = "/api/v1/auth/devicetoken", hasBody = true)
    Call<Void> unregisterDeviceToken(@Body DeviceRegistration deviceInfo);

    @POST("/api/v1/auth/invite/{inviteId}")
    Call<Inviter> createInvite(@Path("inviteId") String inviteId);

    /**
     * Posts an InviteRequest and discards any response body.
     */
    @POST("/api/v1/auth/inviteText")
    Call<Void> getInviteText(@Body InviteRequest request);

    // Join/Registration flow endpoints
    @GET("/api/v1/auth/join/first")
    Call<Boolean> isFirstJoin();

    /**
     * Opens the signup sequence. It and the token-scoped steps below all send a SignupRequest and
     * return a ChallengeResponse.
     */
    @POST("/api/v1/auth/join")
    Call<ChallengeResponse> join(@Body SignupRequest request);

    /**
     * Each join step puts a token in the path. A null token makes Retrofit throw before any
     * network call.
     */
    @POST("/api/v1/auth/join/code/{token}")
    Call<ChallengeResponse> submitJoinCode(@Path("token") String token, @Body SignupRequest request);

    /**
     * Same shape as the other join steps: the token in the path, a SignupRequest body and a
     * ChallengeResponse back.
     */
    @POST("/api/v1/auth/join/pin/{token}")
    Call<ChallengeResponse> submitJoinPin(@Path("token") String token, @Body SignupRequest request);

    /**
     * Follows the same token-plus-SignupRequest pattern as the other join steps.
     */
    @POST("/api/v1/auth/join/firebase/{token}")
    Call<ChallengeResponse> submitJoinFirebase(@Path("token") String token, @Body SignupRequest request);

    /**
     * Reuses the same request and response types as the other join steps.
     */
    @POST("/api/v1/auth/join/shot/{token}")
    Call<ChallengeResponse> submitJoinShot(@Path("token") String token, @Body SignupRequest request);

    /**
     * The same pattern again, under the next path.
     */
    @POST("/api/v1/auth/join/next/{token}")
    Call<ChallengeResponse> submitJoinNext(@Path("token") String token, @Body SignupRequest request);

    /**
     * The same pattern again, under the birthday path.
     */
    @POST("/api/v1/auth/join/birthday/{token}")
    Call<ChallengeResponse> submitJoinBirthday(@Path("token") String token, @Body SignupRequest request);

    /**
     * Unlike the other join steps, this sends a PhotoRequest and returns nothing. getJoinPhoto
     * reads the same type back for the same token.
     */
    @POST("/api/v1/auth/join/photo/{token}")
    Call<Void> submitJoinPhoto(@Path("token") String token, @Body PhotoRequest request);

    /**
     * A PUT carrying a PinChange body with no token in the path.
     */
    @PUT("/api/v1/auth/join/pin/change")
    Call<Void> changePin(@Body PinChange pinChange);

    // Join state retrieval endpoints
    @GET("/api/v1/auth/join/gcs/{token}")
    Call<UploadSession> getJoinGcs(@Path("token") String token);

    /**
     * The token-scoped counterpart of getSts.
     */
    @GET("/api/v1/auth/join/sts/{token}")
    Call<UploadSession> getJoinSts(@Path("token") String token);

    @GET("/api/v1/auth/join/photo/{token}")
    Call<PhotoRequest> getJoinPhoto(@Path("token") String token);

    /**
     * The mobile number travels as a query parameter and is dropped if null.
     */
    @GET("/api/v1/auth/join/shot/{token}")
    Call<ShareListResponse> getJoinShot(@Path("token") String token, @Query("mobileNumber") String mobileNumber);

    // Friend management
    @POST("/api/v1/friend")
    Call<List<Friend>> getFriends(@Body IdList clientFriends, @Query("filter") String filter);

    /**
     * Uses app.model.text.MessageRequest, a different class from the imported
     * app.model.MessageRequest that sendMessage takes. The full name is needed because that simple
     * name is already taken by the import.
     */
    @POST("/api/v1/user/gift/{userid}")
    Call<Void> sendGift(@Path("userid") Long toUserId, @Body app.model.text.MessageRequest gift);

    /**
     * Both maxFriendid and filter are optional queries; null values are omitted.
     */
    @GET("/api/v1/user/{userid}/friend")
    Call<List<Friend>> getUserFriends(@Path("userid") Long userId, @Query("maxFriendid") Long maxFriendId, @Query("filter") String filter);

    /**
     * Removes a friend by user id with no body.
     */
    @DELETE("/api/v1/friend/{userid}")
    Call<Void> removeFriend(@Path("userid") Long userId);

    /**
     * Accepting and sending a request are both bodiless POSTs keyed by the other user's id.
     */
    @POST("/api/v1/friend/accept/{userid}")
    Call<Void> acceptFriend(@Path("userid") Long userId);

    @POST("/api/v1/friend/request/{userid}")
    Call<Void> sendFriendRequest(@Path("userid") Long userId);

    /**
     * Posts the ids of contacts to invite as an IdList body.
     */
    @POST("/api/v1/user/invite/sms")
    Call<Void> sendSmsInvite(@Body IdList clientFriendsToInvite);

    // WOW and interaction endpoints
    @POST("/api/v1/shot/wows/{shotId}")
    Call<Void> addWow(@Path("shotId") Long shotId, @Query("src") String hidden);

    /**
     * interactId is optional paging; null omits it.
     */
    @GET("/api/v1/shot/wows/{shotId}")
    Call<List<Activity2>> getWowsForShot(@Path("shotId") Long shotId, @Query("interactId") Long interactId);

    /**
     * Shares its URL with getWowsPage. Since Retrofit omits null queries, calling this with userid
     * null produces exactly the same request as getWowsPage.
     */
    @GET("/api/v1/wow")
    Call<List<Share>> getWows(@Query("maxInteractid") Long maxInteractid, @Query("userid") Long userid);

    /**
     * Identical to getWows without the userid parameter.
     */
    @GET("/api/v1/wow")
    Call<List<Share>> getWowsPage(@Query("maxInteractid") Long maxInteractid);

    @GET("/api/v1/wow/mostLikedShots")
    Call<List<Share>> getMostLikedShots(@Query("userid") Long userid);

    @GET("/api/v1/wow/bestPerformingShots")
    Call<List<Share>> getBestPerformingShots();

    // Share CRUD
    @POST("/api/v1/share")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    Call<Share> createShare(@Body Share share);

    /**
     * Posts a Share and returns Void, so whether the limit allows it is signalled only by the HTTP
     * status.
     */
    @POST("/api/v1/share/checkLimit")
    Call<Void> checkShareLimit(@Body Share share);

    /**
     * Forwards the share to the friend ids given in the body, just as forwardPoi does for a place.
     */
    @POST("/api/v1/share/{shareid}/forward")
    Call<Void> forwardShare(@Path("shareid") Long shareId, @Body IdList clientFriendsIds);

    /**
     * The poiid query is typed String here, while most POI ids elsewhere are Long. Both queries
     * drop out when null.
     */
    @POST("/api/v1/share/getSharesV2")
    Call<List<Share>> getSharesV2(@Query("shareid") Long shareId, @Body IdList filteredIds, @Query("poiid") String poiId);

    /**
     * Bodiless POST keyed by shot id.
     */
    @POST("/api/v1/shot/boost/{shotId}")
    Call<Void> boostShot(@Path("shotId") Long shotId);

    /**
     * Looks up a share by its hash in the path, like getShotByHash but under a different route.
     */
    @GET("/api/v1/share/hash/{sharehash}")
    Call<Share> getShareByHash(@Path("sharehash") String webId);

    /**
     * Fetches a DeletionResponse for the share ahead of calling deleteShare.
     */
    @GET("/api/v1/share/{shareid}/predelete")
    Call<DeletionResponse> getSharePreDelete(@Path("shareid") Long shareId);

    // Comments CRUD
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("/api/v1/share/{shareid}/comment")
    Call<Comment2> addShareComment(@Path("shareid") Long shareId, @Body Comment2 data);

    /**
     * Both ids are path values, so neither may be null.
     */
    @DELETE("/api/v1/share/{shareid}/comment/{commentid}")
    Call<Void> deleteShareComment(@Path("shareid") Long shareId, @Path("commentid") Long commentId);

    /**
     * Sends the edited Comment2 as the PUT body and ignores any reply body.
     */
    @PUT("/api/v1/share/{shareid}/comment/{commentid}")
    Call<Void> updateComment(@Path("shareid") Long shareId, @Path("commentid") Long commentId, @Body Comment2 comment);

    // Share interactions
    @POST("/api/v1/share/{shareid}/interaction")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    Call<Void> addShareInteraction(@Path("shareid") Long shareId, @Body Interaction data);

    /**
     * Sends the same Interaction body type as addShareInteraction, but scoped to one comment on
     * the share.
     */
    @POST("/api/v1/share/{shareid}/comment/{commentid}/interaction")
    Call<Void> addCommentInteraction(@Path("shareid") Long shareId, @Path("commentid") Long commentId, @Body Interaction data);

    // Shot comments
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("/api/v1/comment/addforshot/{shotId}")
    Call<Comment2> addShotComment(@Path("shotId") Long shotId, @Body Comment2 data);

    /**
     * commentId is an optional paging query, omitted when null.
     */
    @GET("/api/v1/comment/getcommentsofshot/{shotId}")
    Call<List<Comment2>> getShotComments(@Path("shotId") Long shotId, @Query("commentId") Long commentId);

    /**
     * The share and parent comment ids are both required path values, and maxCommentId pages
     * through the replies.
     */
    @GET("/api/v1/comment/getrepliesofcomment/{shotId}/{parentCommentId}")
    Call<List<Comment2>> getCommentReplies(@Path("shotId") Long shotId, @Path("parentCommentId") Long parentCommentId, @Query("maxCommentId") Long maxCommentId);

    /**
     * Same URL as getUserProfile but adds no-cache headers. Both take a primitive long, so the
     * path value can never be null.
     */
    @GET("/api/v1/user/{userid}")
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    Call<UserSummary> getUserProfileNoCache(@Path("userid") long userid);

    // User management
    @POST("/api/v1/user/{userid}/challenge")
    Call<List<Share>> getUserChallenges(@Path("userid") Long userId);

    /**
     * Checking the validation code takes a ValidationRequest, while sendValidationCode below takes
     * a PhoneRequest. Both are scoped to the same user id.
     */
    @POST("/api/v1/user/{userid}/checkvalcode")
    Call<Void> checkValidationCode(@Path("userid") Long userId, @Body ValidationRequest phoneRequest);

    /**
     * Sends a PhoneRequest for the user; the checkvalcode endpoint takes the code that follows.
     */
    @POST("/api/v1/user/{userid}/sendvalcode")
    Call<Void> sendValidationCode(@Path("userid") Long userId, @Body PhoneRequest phoneRequest);

    /**
     * Mixes a path id, two optional queries and an IdList body, and is shaped like getSharesV2 but
     * scoped to one user.
     */
    @POST("/api/v1/user/{userid}/sharev2")
    Call<List<Share>> getUserShares(@Path("userid") Long userId, @Query("shareid") Long shareId, @Body IdList list, @Query("poiid") String poiId);

    /**
     * fanScore is a boxed Integer, so null omits it from the URL.
     */
    @POST("/api/v1/user/{userid}/adjustFanScore")
    Call<Void> adjustFanScore(@Path("userid") Long userId, @Query("fanScore") Integer fanScore);

    /**
     * Bodiless POST keyed by user id.
     */
    @POST("/api/v1/user/{userid}/approveUser")
    Call<Void> approveUser(@Path("userid") Long userId);

    @POST("/api/v1/user/username")
    Call<UserSummary> setUsername(@Body UsernameRequest request);

    /**
     * The same URL and body as setUsername, with static JSON and no-cache headers added.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("/api/v1/user/username")
    Call<UserSummary> setUsernameNoCache(@Body UsernameRequest request);

    // Mute user
    @PUT("/api/v1/user/{userid}/mute")
    Call<Void> muteUser(@Path("userid") Long userId, @Body MuteRequest request);

    // Blocked users
    @GET(" /api/v1/user/blockedUser")
    Call<List<UserProfile>> getBlockedUsers();

    // Tasks and rewards
    @POST("/api/v1/task/getAllTasks")
    Call<List<Task2>> getAllTasks(@Query("currency") String currency, @Query("country") String country);

    /**
     * Several task endpoints take a GeoPoint body carrying the client's position.
     */
    @POST("/api/v1/task/firstshottask")
    Call<Task2> getFirstShotTask(@Body GeoPoint request);

    @POST("/api/v1/task/currentchaintask")
    Call<Task2> getCurrentChainTask(@Body GeoPoint body);

    /**
     * Same as getCurrentChainTask with an extra optional idTaskType query, omitted when null.
     */
    @POST("/api/v1/task/currentchaintasktest")
    Call<Task2> getCurrentChainTaskTest(@Body GeoPoint body, @Query("idTaskType") Integer taskTypeId);

    /**
     * The task id is a query value here, while deleteTask puts it in the path.
     */
    @POST("/api/v1/task/buttonClicked")
    Call<Void> clickTaskButton(@Body GeoPoint clientPoint, @Query("idtask") Long idtask);

    /**
     * The task id is required in the path and there is no body.
     */
    @DELETE("/api/v1/task/{idtask}")
    Call<Void> deleteTask(@Path("idtask") Long idtask);

    @GET("/api/v1/task/onboarding")
    Call<List<Task2>> getOnboardingTasks();


    // Challenge management
    @GET("/api/v1/challenge/{challengeid}")
    Call<Challenge> getChallenge(@Path("challengeid") Long challengeId);

    /**
     * Active and completed listings post the shared ChatDraft body, while getJoinableChallenges
     * posts a ShotFilter instead.
     */
    @POST("/api/v1/challenge/actives")
    Call<List<Challenge>> getActiveChallenges(@Body ChatDraft request);

    @POST("/api/v1/challenge/completeds")
    Call<List<Challenge>> getCompletedChallenges(@Body ChatDraft request);

    /**
     * Takes a ShotFilter instead of the ChatDraft used by the neighbouring challenge listings.
     */
    @POST("/api/v1/challenge/joinable")
    Call<List<Challenge>> getJoinableChallenges(@Body ShotFilter request);

    @GET("/api/v1/challenge/allactive")
    Call<List<Challenge>> getAllActiveChallenges();

    /**
     * Counts arrive as a bare Integer, and a null search string is left out of the query.
     */
    @GET("/api/v1/challenge/activecount")
    Call<Integer> getActiveChallengeCount(@Query("search") String search);

    /**
     * Like getActiveChallengeCount, the search string is dropped from the query when null.
     */
    @GET("/api/v1/challenge/completedcount")
    Call<Integer> getCompletedChallengeCount(@Query("search") String search);

    /**
     * The charset is pinned in the Content-Type header; the challenge id goes in the query and the
     * ChatDraft in the body.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/v1/challenge/shots")
    Call<List<Share>> getChallengeShots(@Query("challengeId") Long challengeId, @Body ChatDraft request);

    // Checkpoint
    @POST("/api/v1/checkpoint/")
    Call<Void> postCheckpoint();

    /**
     * Reads a PhotoRequest, and submitCheckpointPhoto answers with a PhotoResult to the same path.
     */
    @GET("/api/v1/checkpoint/photo")
    Call<PhotoRequest> getCheckpointPhoto();

    /**
     * Posts a PhotoResult to the same path getCheckpointPhoto reads.
     */
    @POST("/api/v1/checkpoint/photo")
    Call<Void> submitCheckpointPhoto(@Body PhotoResult photoResult);

    // Map and location
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/v1/map/shotsforMapAreaV2")
    Call<List<Share>> getMapAreaShots(@Body SearchRequest request);

    /**
     * Takes the same SearchRequest body as the other map shot queries.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/v1/map/shotsForMyWoWedShots")
    Call<List<Share>> getMyWoWedShots(@Body SearchRequest request);

    /**
     * Adds the profile owner's id in the path to the common SearchRequest body.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/api/v1/map/shotsForUserProfile/{userid}")
    Call<List<Share>> getUserProfileShots(@Path("userid") Long user, @Body SearchRequest request);

    /**
     * Returns the GeoBox that bounds the user's WoWed shots on the map.
     */
    @GET("/api/v1/map/myWoWedMapBound")
    Call<GeoBox> getMyWoWedMapBounds();

    // Notifications
    @GET("/api/v1/notification/{type}")
    Call<List<Notification2>> getNotificationsByType(@Path("type") NotificationType tab, @Query("notificationid") Long notificationId);

    /**
     * Uses the same enum-to-path conversion as getNotificationsByType.
     */
    @POST("/api/v1/notification/{notificationTab}/markallread")
    Call<Void> markNotificationsRead(@Path("notificationTab") NotificationType tab);

    /**
     * Sends the ids to hide as an IdList body.
     */
    @POST("/api/v1/notification/hide")
    Call<Void> hideNotification(@Body IdList notificationIds);

    /**
     * Both values travel as query parameters on a bodiless POST.
     */
    @POST("/api/v1/notification/buttonClicked")
    Call<Void> clickNotificationButton(@Query("notificationid") Long notificationId, @Query("buttonId") String buttonActionText);

    /**
     * Returns the per-type counts as a NotificationCounts object, while getTotalNotificationCount
     * returns a single Integer.
     */
    @GET("/api/v1/notification/allcount")
    Call<NotificationCounts> getNotificationCount();

    @GET("/api/v1/notification/getAllNotificationKeywords")
    Call<List<NotificationKeyword>> getNotificationKeywords();

    @GET("/api/v1/notification/totalcount")
    Call<Integer> getTotalNotificationCount();

    // Donation
    @GET("/api/v1/donation/{donationid}")
    Call<Donation> getDonation(@Path("donationid") Long id);

    /**
     * A null search string is left out of the query.
     */
    @GET("/api/v1/donation/active")
    Call<List<Donation>> getActiveDonations(@Query("search") String search);

    /**
     * The two donation shot lists share a shape: the donation id goes in the query and ChatDraft
     * in the body.
     */
    @POST("/api/v1/donation/mostwowedshots")
    Call<List<Share>> getDonationMostWowed(@Query("donationId") Long donationId, @Body ChatDraft body);

    /**
     * Same parameters as getDonationMostWowed, under a different path.
     */
    @POST("/api/v1/donation/shots")
    Call<List<Share>> getDonationShots(@Query("donationId") Long donationId, @Body ChatDraft body);

    // Reports
    @POST("/api/v1/report/shot/{shotid}")
    Call<Void> reportShot(@Path("shotid") Long shotId, @Query("blockUser") boolean reportBlockUser, @Body Violations violations);

    /**
     * Returns the list of report reasons offered when blocking a user.
     */
    @GET("/api/v1/report/getBlockUserReportTypeDtos")
    Call<List<ReportReason>> getBlockUserReportTypes();

    /**
     * isChallenge is primitive, so the challenge flag always appears in the query.
     */
    @GET("/api/v1/report/getShotReportTypeDtos")
    Call<List<ReportReason>> getShotReportTypes(@Query("challenge") boolean isChallenge);

    /**
     * Posts the same Violations body type as reportShot and reportUser.
     */
    @POST("/api/v1/report/blockUser/{blockedUserId}")
    Call<Void> reportBlockUser(@Path("blockedUserId") Long blockedUserId, @Body Violations violations);


    /**
     * Returns the list of report reasons for a user report.
     */
    @GET("/api/v1/report/getUserReportTypeDtos")
    Call<List<ReportReason>> getUserReportTypes();

    /**
     * Works like reportShot, but for a user; the blockUser flag is always sent.
     */
    @POST("/api/v1/report/user/{userid}")
    Call<Void> reportUser(@Path("userid") Long userId, @Query("blockUser") boolean reportBlockUser, @Body Violations violations);

    // Following and followers
    @POST("api/v1/follow/{followid}/accept")
    Call<Void> acceptFollow(@Path("followid") Long followId);

    /**
     * Returns app.model2.Follow, written out in full because app.model.Follow is imported and is
     * what getPoiFollowers returns.
     */
    @POST("/api/v1/follow")
    Call<app.model2.Follow> createFollow(@Body PoiShare body);

    /**
     * followId is an optional paging query, omitted when null.
     */
    @GET("/api/v1/poi/{poiid}/follow")
    Call<List<Follow>> getPoiFollowers(@Path("poiid") Long poiId, @Query("followid") Long followId);

    /**
     * Unfollowing and rejecting both use bodiless DELETEs keyed by follow id.
     */
    @DELETE("/api/v1/follow/{followid}")
    Call<Void> unfollow(@Path("followid") Long followId);

    /**
     * A bodiless DELETE keyed by follow id.
     */
    @DELETE("/api/v1/follow/{followid}/reject")
    Call<Void> rejectFollow(@Path("followid") Long followId);

    // Application settings
    @GET("/api/v1/localization/list")
    Call<Map<String, String>> getLocalizationList();

    /**
     * getSettings and updateSettings use the same flat string map, so a fetched map can be edited
     * and sent back with the PUT.
     */
    @GET("/api/v1/setting/")
    Call<Map<String, String>> getSettings();

    /**
     * The settings map is serialized as the PUT body.
     */
    @PUT("/api/v1/setting/")
    Call<Void> updateSettings(@Body java.util.Map<String, String> settings);

    /**
     * The locale string fills {locale} and is URL-encoded.
     */
    @GET("/api/v1/shotcodes/{locale}")
    Call<List<HelpNode>> getShotCodes(@Path("locale") String locale);

    // Currency and promotions
    @GET("/api/v1/wallet/currency")
    Call<CurrencyRate> getCurrency(@Query("currencyCode") String currencyCode);

    /**
     * Takes the same GeoSearchRequest body as getShopsAround and getAllPromos.
     */
    @POST("/api/v1/promo/adsproperties")
    Call<AdsVisibility> getAdsProperties(@Body GeoSearchRequest request);

    /**
     * Posts the shared GeoSearchRequest body and returns a list of ShotPromo.
     */
    @POST("/api/v1/promo/all")
    Call<List<ShotPromo>> getAllPromos(@Body GeoSearchRequest request);

    // Other utilities
    @GET("/api/v1/shot/hashtag/{hashtag}")
    Call<List<CountedItem>> getHashtagShots(@Path("hashtag") String hashtag);

    /**
     * The argument named shareId fills the {shotId} placeholder. The String reply depends on the
     * installed converter.
     */
    @POST("/api/v1/shot/prepareSocialShare/{shotId}")
    Call<String> prepareSocialShare(@Path("shotId") Long shareId);

    /**
     * Returns a single GeoPoint for the shot.
     */
    @GET("/api/v1/shot/directions/{shotId}")
    Call<GeoPoint> getShotDirections(@Path("shotId") Long shotId);

    /**
     * Returns a plain list of strings.
     */
    @GET("/api/v1/mobile/blacklist")
    Call<List<String>> getBlacklist();

    /**
     * Posts back the AttestationData obtained from getNonce; only the HTTP status reports the
     * outcome.
     */
    @POST("/api/v1/mobile/checkAttestation")
    Call<Void> checkAttestation(@Body AttestationData attestation);

    /**
     * Posts a DeviceInfo and receives a single Boolean.
     */
    @POST("/api/v1/mobile/update")
    Call<Boolean> checkAppUpdate(@Body DeviceInfo appSettings);

}
