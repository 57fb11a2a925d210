/*
 * BannerSink that passes each of its six methods to the sink given at construction, with the same
 * arguments and return value, and adds no behaviour of its own.
 */
package t3.eldanex.gui.banner;

import java.util.function.Consumer;

class ForwardingBannerSink implements BannerSink
{
  /**
   * Must not be null: every method dereferences it, and the constructor does not check it.
   */
  final BannerSink delegate;

  ForwardingBannerSink(BannerSink delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public void show(Banner banner)
  {
    delegate.show(banner);
  }

  @Override
  public void clearGroup(BannerType group)
  {
    delegate.clearGroup(group);
  }

  @Override
  public boolean hasGroup(BannerType group)
  {
    return delegate.hasGroup(group);
  }

  @Override
  public void addListener(Consumer listener)
  {
    delegate.addListener(listener);
  }

  @Override
  public void removeListener(Consumer listener)
  {
    delegate.removeListener(listener);
  }

  @Override
  public void refresh()
  {
    delegate.refresh();
  }
}
