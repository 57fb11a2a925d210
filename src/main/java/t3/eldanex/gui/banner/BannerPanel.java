/*
 * SWT composite that shows one banner at a time from a concurrent deque and serves as a
 * BannerSink. show hands the banner to enqueueBanner through UiThread; enqueueBanner drops
 * already-dismissed banners, replaces any queued banner of the same group and pushes the new one
 * to the head, which is the one displayed. dismiss pops the head and, unless sticky, stores its
 * dismissal version in AppSettings, then refreshDisplay renders the next head or collapses the
 * panel. Apart from currentBanner, queue access is wrapped in synchronized(queue) so compound
 * steps such as isEmpty followed by pop stay atomic.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Strings;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureFlags;
import t3.utils.connman.version.AppVersion;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.LightIconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.store.AppSettings;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public final class BannerPanel extends Composite implements BannerSink {

    /**
     * The head is the banner on screen; push adds at the head, so the newest banner is shown first
     * and dismissing it reveals the one queued before it.
     */
    private final Deque<Banner> queue = new ConcurrentLinkedDeque();

    /**
     * Owned by this panel and freed by the dispose listener added at the end of the constructor.
     */
    private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
    final Label iconLabel;
    final Label spacerLabel;
    final Link messageLink;
    final StyledText dismissText;
    final ToolBar closeBar;
    /**
     * Receive the host part of every clicked action link, in the order they were added, from
     * LinkListener.
     */
    final List<Consumer<String>> listeners;

    public BannerPanel(Composite parent, int style) {
        this(parent, style, false);
    }

    /**
     * Creates a banner panel.
     * @param parent parent composite
     * @param style SWT style bits
     * @param closeable If false, a close button is shown and clicking on an unknown action link
     *                  also dismisses the current banner.
     */
    public BannerPanel(Composite parent, int style, boolean closeable) {
        super(parent, style);
        // Three columns: the icon row and the bottom spacer span two, the close toolbar spans one
        // column and three rows at the top right, and message and dismiss notice share the middle
        // row.
        this.setLayout(LayoutFactory.create()
            .columns(3)
            .margins(4, 0, 0, 0)
            .padding(8, 0)
            .build()
        );

        listeners = new LinkedList();

        this.iconLabel = new Label(this, SWT.NONE);
        this.iconLabel.setLayoutData(GridDataBuilder.create().hint(0, 2).span(2, 1).build());

        this.closeBar = WidgetFactory.instance.createToolBar(this);
        this.closeBar.setLayoutData(GridDataBuilder.create()
            .span(1, 3)
            .grab(false, false)
            .align(SWT.END, SWT.TOP)
            .build());
        // With closeable true no item is added, so the toolbar stays empty.
        if (!closeable) {
            ToolItem item = new ToolItem(closeBar, SWT.PUSH);
            item.setImage(new LightIconRegistry().getImage(IconKey.ClosePanel));
            item.addSelectionListener(new BannerDismissListener(this));
        }

        this.messageLink = new Link(this, SWT.WRAP);
        this.messageLink.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.BEGINNING, SWT.CENTER).build());
        this.messageLink.addSelectionListener(new LinkListener(this, closeable));

        final String dismissNotice = "(don't show again)";
        // The notice sits in a BannerHolder of its own; its background is copied from that wrapper
        // here and set again for each rendered banner.
        Composite dismissWrap = new BannerHolder(this, this);
        this.dismissText = new StyledText(dismissWrap, SWT.WRAP);
        this.dismissText.setText(dismissNotice);
        this.dismissText.setBackground(dismissWrap.getBackground());
        // Uses the theme colour named "links", falling back to rgb(68, 128, 234).
        this.dismissText.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
        this.dismissText.addListener(SWT.MouseEnter, e -> { this.dismissText.setCursor(this.handCursor); });
        // Underlines the whole notice, from offset 0 to its full length.
        StyleRange style2 = new StyleRange();
        style2.start = 0;
        style2.length = dismissNotice.length();
        style2.underline = true;
        this.dismissText.setStyleRange(style2);
        this.dismissText.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        this.dismissText.addMouseListener(new BannerMouseListener(this));

        // bottom spacer
        this.spacerLabel = new Label(this, SWT.NONE);
        this.spacerLabel.setLayoutData(GridDataBuilder.create().hint(0, 2).span(2, 1).build());

        // Starts collapsed with a zero size hint until a banner is rendered.
        this.setLayoutData(GridDataBuilder.create().hint(0, 0).build());

        // SWT cursors hold system resources that must be disposed explicitly; the check avoids
        // disposing twice.
        this.addDisposeListener((e) -> { if (!this.handCursor.isDisposed()) this.handCursor.dispose(); });
    }

    /**
     * Returns the displayed banner, or null when the queue is empty.
     */
    final Banner currentBanner() {
        return this.queue.peek();
    }

    @Override
    public void clearGroup(BannerType group) {
        synchronized (queue) {
            // Matches are collected into a list first and then removed in one call while the lock
            // is held.
            queue.removeAll(queue.stream()
                .filter((banner) -> banner.getGroup() == group)
                .collect(Collectors.toList())
            );
        }

        // The refresh is posted through UiThread.runAsync instead of being run directly.
        UiThread.runAsync(this::refreshDisplay);
    }

    @Override
    public boolean hasGroup(BannerType group) {
        // True when any queued banner, shown or waiting, belongs to the group.
        synchronized (queue) {
            return queue.stream()
                .anyMatch((banner) -> banner.getGroup() == group);
        }
    }

    /**
     * Removes the shown banner. With sticky false its group and dismissal version are saved to the
     * dismissed-banner settings that enqueueBanner checks later; with sticky true it is only
     * removed for now. An empty queue is left as is but the display is still refreshed, and since
     * that touches widgets directly this must run on the UI thread.
     */
    final void dismiss(boolean sticky) {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                Banner banner = queue.pop();
                if (!sticky) {
                    AppSettings.getInstance().getDismissedBanners()
                        .put(banner.getGroup(), banner.getDismissal());
                    AppSettings.getInstance().save();
                }
            }
        }

        refreshDisplay();
    }

    private void refreshDisplay() {
        // With this flag on, the method returns before rendering or hiding, so the panel keeps
        // whatever it last showed.
        if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return;
        }
        
        // Asynchronous refreshes can arrive after the panel has been disposed.
        if (this.isDisposed()) {
            return;
        }

        // let's check the most recent message
        Banner banner = null;
        synchronized (queue) {
            if (!queue.isEmpty()) {
                banner = queue.peek();
            }
        }

        if (banner != null) {
            renderBanner(banner);
        } else {
            hideBanner();
        }
    }

    private void enqueueBanner(Banner banner) {
        // skip dismissable banners that were already dismissed for a matching version
        if (banner.isDismissable()) {
            AppVersion appVersion = AppSettings.getInstance().getDismissedBanners().get(banner.getGroup());
            if (appVersion != null) {
                if (banner.getDismissal().matches(appVersion)) {
                    return;
                }
            }
        }

        synchronized (queue) {
            // Because every insert goes through here, the queue holds at most one banner per
            // group; replacing one also skips the shown-telemetry event, so a re-shown group is
            // not logged again.
            boolean isSameGroup = queue.removeIf((b) -> b.getGroup().equals(banner.getGroup()));
            if (!isSameGroup) {
                TelemetryLogger.INSTANCE.logInAppBannerShown(banner.getGroup().toString(), banner.getMessage());
            }
            // push puts it at the head, so it is displayed at once even when other banners are
            // waiting.
            queue.push(banner);
        }
        refreshDisplay();
    }

    private void renderBanner(Banner banner) {
        // Redraw stays off while colours, text and layout change; the finally turns it back on
        // even when a step throws.
        this.setRedraw(false);
        try {
            int brightnessAdjust = ThemeManager.instance.getBrightnessAdjustment();

            // set new banner configuration
            switch (banner.getLevel()) {
                case HINT:
                    this.setBackground(ColorUtils.getColor(new RGB(240 - brightnessAdjust, 220 - brightnessAdjust, 180-brightnessAdjust)));
                    break;
                case WARNING:
                    this.setBackground(ColorUtils.getColor(new RGB(193 - brightnessAdjust, 228 - brightnessAdjust, 255-brightnessAdjust)));
                    break;
                case ERROR:
                    this.setBackground(ColorUtils.getColor(new RGB(255 - brightnessAdjust, 191 - brightnessAdjust, 191 - brightnessAdjust)));
                    break;
                default:
                    this.setBackground(ColorUtils.getColor(new RGB(190 - brightnessAdjust, 240 - brightnessAdjust, 190 - brightnessAdjust)));
                    break;
            }

            this.messageLink.setText(banner.getMessage());
            // Every child gets the panel's background so the strip shows one colour, and the
            // message text is forced to black whatever the theme.
            this.spacerLabel.setBackground(this.getBackground());
            this.messageLink.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            this.messageLink.setBackground(this.getBackground());
            this.dismissText.setBackground(this.getBackground());
            this.iconLabel.setBackground(this.getBackground());
            this.closeBar.setBackground(this.getBackground());

            // Setting exclude as well as hiding the notice keeps non-dismissable banners from
            // leaving an empty cell.
            if (banner.isDismissable()) {
                this.dismissText.setVisible(true);
                ((GridData) this.dismissText.getLayoutData()).exclude = false;
            } else {
                this.dismissText.setVisible(false);
                ((GridData) this.dismissText.getLayoutData()).exclude = true;
            }

            // An SWT.DEFAULT height hint lets the panel grow to its content, and the parent is
            // laid out again because the panel's own size changed.
            this.setLayoutData(GridDataBuilder.create().hint(0, SWT.DEFAULT).build());
            this.layout();
            this.getParent().layout();
            this.messageLink.redraw();
        } finally {
            this.setRedraw(true);
        }
    }

    /**
     * Collapses the panel to zero size instead of disposing it, so later banners reuse the same
     * widgets.
     */
    private void hideBanner() {
        this.setRedraw(false);
        try {
            this.messageLink.setText("");
            this.setLayoutData(GridDataBuilder.create().hint(0, 0).build());
            this.getParent().layout();
        } finally {
            this.setRedraw(true);
        }
    }

    @Override
    public void show(Banner banner) {
        // display only non-empty banners
        if (!Strings.isNullOrEmpty(banner.getMessage())) {
            // The filtering, queueing and rendering in enqueueBanner run later through UiThread
            // tied to this panel.
            UiThread.runAsyncOn(this, (Runnable) () -> enqueueBanner(banner));
        }
    }

    @Override
    public void addListener(Consumer listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Consumer listener) {
        listeners.remove(listener);
    }

    @Override
    public void refresh() {
        // Lays out this panel and all its descendants, with cached sizes treated as changed.
        super.layout(true, true);
    }

}
