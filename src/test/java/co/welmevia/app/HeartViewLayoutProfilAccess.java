package co.welmevia.app;
final class HeartViewLayoutProfilAccess {
    static android.view.View heart(android.view.View v, int i) {
        co.welmevia.customviews.HeartViewLayoutProfil h = (co.welmevia.customviews.HeartViewLayoutProfil) v;
        return new android.view.View[]{h.heartImageView0, h.heartImageView1, h.heartImageView2, h.heartImageView3, h.heartImageView4}[i];
    }
}
