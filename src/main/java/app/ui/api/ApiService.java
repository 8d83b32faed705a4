package app.ui.api;

import app.api.ShotApiService;
import app.chat.ChatDraft;
import app.model2.Share;
import app.model4.IdList;
import app.wallet.WalletTransaction;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The service the screens hold as {@code api}: every ShotApiService call, plus the names some
 * screens use for three of its endpoints.
 */
public interface ApiService extends ShotApiService {

    @POST("/api/v1/timeline/sm")
    Call<List<Share>> getShotModTimeline(@Body ChatDraft request);

    @POST("/api/v1/user/invite/sms")
    Call<Void> inviteContacts(@Body IdList clientFriendsToInvite);

    @GET("/api/v1/wallet/wallethistory")
    Call<List<WalletTransaction>> getWalletTransactions(@Query("maxWalletId") Long maxWalletId);
}
