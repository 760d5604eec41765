package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on the view it is attached to while the owner's touchLocked flag is true,
 * and passes touches through otherwise.
 */
final class AdBannerView$3
  implements View.OnTouchListener
{
  private AdBannerView owner;
  
  AdBannerView$3(AdBannerView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    return this.owner.touchLocked;
  }
}
