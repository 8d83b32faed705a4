/*
 * Bottom sheet dialog that opens fully expanded instead of at its default height.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import co.welmevia.app.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ExpandedBottomSheetDialog extends BottomSheetDialog {

  public ExpandedBottomSheetDialog(Context context) {
    super(context);
  }

  @Override
  public void show() {
    // The sheet view comes from the Material dialog's own layout, and its CoordinatorLayout params
    // carry the BottomSheetBehavior.
    View bottomSheet = findViewById(R.id.design_bottom_sheet);
    BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).getBehavior();
    super.show();
    // Expand the sheet once it has been laid out.
    bottomSheet.post(new Runnable() {
      @Override
      public void run() {
        // If the params hold no behavior, the sheet keeps its default state.
        if (sheetBehavior != null) {
          sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
      }
    });
  }
}
