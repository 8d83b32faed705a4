/*
 * Three seek bars turn integer progress into brightness, contrast and saturation values. Each
 * value goes to an AdjustmentListener and is shown in a label. init inflates the layout, sets the
 * ranges and neutral defaults, and starts every bar dimmed and ignoring touch. setValues then
 * enables the bars and moves them to given values on the host activity's UI thread. Touch start
 * and stop on any bar are reported as adjustment start and end. Values are passed on and labels
 * updated only once a listener has been set.
 */
package co.welmevia.mediaeditor.photofilter.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import co.welmevia.app.R;
import co.welmevia.mediaeditor.listeners.AdjustmentListener;

import app.ui.base.BaseActivity;

public class AdjustmentTool extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar brightnessBar, contrastBar, saturationBar;
    private TextView brightnessTitle, contrastTitle, saturationTitle;
    private TextView brightnessValue, contrastValue, saturationValue;
    private AdjustmentListener listener;
    private Context context;


    public AdjustmentTool(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_image, this);

        brightnessBar = view.findViewById(R.id.seekbar_brightness);
        contrastBar = view.findViewById(R.id.seekbar_contrast);
        saturationBar = view.findViewById(R.id.seekbar_saturation);

        // Brightness 0..200 maps to -100..100 (default 0). Contrast 0..20 maps to 1.0..3.0
        // (default 1.0). Saturation 0..30 maps to 0.0..3.0 (default 1.0).
        brightnessBar.setMax(200);
        brightnessBar.setProgress(100);
        contrastBar.setMax(20);
        contrastBar.setProgress(0);
        saturationBar.setMax(30);
        saturationBar.setProgress(10);

        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);

        setSeekBarLocked(brightnessBar, false);
        setSeekBarLocked(contrastBar, false);
        setSeekBarLocked(saturationBar, false);

        brightnessTitle = view.findViewById(R.id.tvBrightnessTitle);
        contrastTitle = view.findViewById(R.id.tvContrastTitle);
        saturationTitle = view.findViewById(R.id.tvSaturationTitle);

        brightnessTitle.setText(getResources().getString(R.string.brightness));
        contrastTitle.setText(getResources().getString(R.string.contrast));
        saturationTitle.setText(getResources().getString(R.string.saturation));

        brightnessValue = view.findViewById(R.id.tvBrightness);
        contrastValue = view.findViewById(R.id.tvContrast);
        saturationValue = view.findViewById(R.id.tvSaturation);

    }

    // When the flag is false the bar is dimmed and swallows touches
    private void setSeekBarLocked(final AppCompatSeekBar seekBar, final boolean locked) {
        // The alpha change is posted to the bar's queue, so it runs after the current work. The
        // touch listener is replaced on every call, so the last call wins. Alpha is 255 when the
        // flag is true and 80 when it is false.
        seekBar.post(
                new Runnable() {
                    @Override
                    public void run() {
                        seekBar.getProgressDrawable().setAlpha((locked) ? 255 : 80);
                    }
                });

        seekBar.setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true consumes the touch before the bar sees it, which blocks
                        // dragging.
                        return !locked;
                    }
                });
    }

    public void setValues(final float brightness, final float contrast, final float saturation) {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSeekBarLocked(brightnessBar, true);
                setSeekBarLocked(contrastBar, true);
                setSeekBarLocked(saturationBar, true);

                brightnessBar.setProgress((int) (brightness + 100));
                // This reverses the contrast mapping: contrast 2.0 gives 20 steps minus 10, which
                // is progress 10, and that maps back to 0.1 × 20 = 2.0.
                contrastBar.setProgress((int) (contrast / 0.1f) - 10);
                // Saturation is counted in tenths, so 1.0 gives progress 10.
                saturationBar.setProgress((int) (saturation / 0.1f));
            }
        });
    }

    public void resetBrightness() {
        // The reset methods change progress from code. The listener still receives the neutral
        // value, with fromUser false.
        brightnessBar.setProgress(100);
    }

    public void resetContrast() {
        contrastBar.setProgress(0);
    }

    public void resetSaturation() {
        saturationBar.setProgress(10);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            // The bars share this callback and are told apart by view id.
            if (seekBar.getId() == R.id.seekbar_brightness) {
                int brightness = progress - 100;
                listener.onBrightnessChanged(brightness, fromUser);
                brightnessValue.setText("" + brightness);
            } else if (seekBar.getId() == R.id.seekbar_contrast) {
                float contrast = (.1f * (progress + 10));
                listener.onContrastChanged(contrast, fromUser);
                // The label shows tenths: progress 5 gives contrast 1.5, shown as "15".
                contrastValue.setText(String.format("%.0f", contrast * 10));
            } else if (seekBar.getId() == R.id.seekbar_saturation) {
                float saturation = .1f * (progress);
                listener.onSaturationChanged(saturation, fromUser);
                // Progress 12 gives saturation 1.2, shown as "12".
                saturationValue.setText(String.format("%.0f", saturation * 10));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onAdjustmentStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onAdjustmentEnd();
    }

    public void setListener(AdjustmentListener listener) {
        this.listener = listener;
    }
}
