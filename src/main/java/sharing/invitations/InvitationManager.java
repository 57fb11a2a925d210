/*
 * Tracks pending shared-folder invitations and Quick Share requests in the enum singleton
 * INSTANCE. It fetches them from EldeRexApi on background threads and shows one notification for
 * each newly seen item. The two CopyOnWriteArraySets serve as both the pending lists that UI code
 * reads and the duplicate filter, since an item is notified only when add succeeds. Accept and
 * decline flows call the server asynchronously, then move to the UI thread through UiThread for
 * dialogs, remove the item and log telemetry. Removals that change a set end by running that
 * kind's registered Runnables, or by a full re-fetch when the set was exactly at MAX_INVITES_NBR.
 */
package sharing.invitations;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.dialogs.SaveQueryDialog;
import app.resource.ConnectionContext;
import app.resource.Message;
import app.resource.EldeRexInvitation;
import app.elderex.EventBus;
import app.elderex.NotificationVisitor;
import app.elderex.EldeRexApi;
import t3.veltavio.connection.SqlConnection;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.QueryContext;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

public enum InvitationManager {

	/**
	 * Enum singleton, so both pending sets and both listener sets are shared by every caller in
	 * the process.
	 */
	INSTANCE;

	/**
	 * Used as a threshold: a set holding exactly this many entries before a removal causes a full
	 * re-fetch rather than a plain listener call.
	 */
	public static final int MAX_INVITES_NBR = 100;

	/**
	 * Listeners are run from whichever thread made the change, which is often a CompletableFuture
	 * pool thread, so a listener that touches widgets must move to the UI thread itself.
	 */
	private final Set<Runnable> onQuickShareUpdate = new HashSet<>();
	private final Set<Runnable> onFolderInvitationsUpdate = new HashSet<>();

	/**
	 * Written from background fetch threads and from UI-thread accept and decline callbacks; add
	 * returning false here is what suppresses duplicate notifications, so membership depends on
	 * the equals of the element types.
	 */
	private final Set<EldeRexInvitation> alreadyShownInvitations = new CopyOnWriteArraySet<>();
	private final Set<Message> alreadyShownQuickShares = new CopyOnWriteArraySet<>();

	/**
	 * Returns the live set rather than a copy; iterating it sees a snapshot, because it is a
	 * CopyOnWriteArraySet.
	 */
	public Set<EldeRexInvitation> getEldeRexFolderInvitations() {
		return this.alreadyShownInvitations;
	}

	public int getNbrEldeRexFolderInvitations() {
		return this.alreadyShownInvitations.size();
	}

	public Set<Message> getQuickShareInvitations() {
		return this.alreadyShownQuickShares;
	}

	public int getNbrQuickShareInvitations() {
		return this.alreadyShownQuickShares.size();
	}

	public void addOnQuickShareUpdate(final Runnable onUpdate) {
		this.onQuickShareUpdate.add(onUpdate);
	}

	public void removeOnQuickShareUpdate(final Runnable onUpdate) {
		this.onQuickShareUpdate.remove(onUpdate);
	}

	public void addOnFolderInvitationsUpdate(final Runnable onUpdate) {
		this.onFolderInvitationsUpdate.add(onUpdate);
	}

	public void removeOnFolderInvitationsUpdate(final Runnable onUpdate) {
		this.onFolderInvitationsUpdate.remove(onUpdate);
	}

	/**
	 * Registers one ShareEventHandler bound to this singleton with the application EventBus.
	 */
	public void setupEventHandler() {
		EventBus.INSTANCE.addEventHandler(this.createNotificationHandler());
	}

	/**
	 * Runs on the common pool; each invitation goes through the duplicate filter, and the folder
	 * listeners run once after the loop from this background thread, even when nothing new
	 * arrived.
	 */
	public void retrieveInvitationsAndNotify() {
		CompletableFuture.runAsync(() -> {
			for (final EldeRexInvitation invitation : EldeRexApi.getInvitations()) {
				this.showFolderInvitationNotification(invitation);
			}

			this.onFolderInvitationsUpdate.forEach(Runnable::run);
		});
	}

	public void retrieveQuickSharesAndNotify() {
		CompletableFuture.runAsync(() -> {
			for (final Message quickShare : EldeRexApi.getQuickShares()) {
				this.showQuickShareNotification(quickShare);
			}

			this.onQuickShareUpdate.forEach(Runnable::run);
		});
	}

	/**
	 * Bulk counterpart of removeQuickShare; entries are matched by comparing each id's hex string
	 * with the list. Example: 100 shown and 3 ids removed leaves 97, and because 100 equalled the
	 * limit, retrieveQuickSharesAndNotify runs and fires the listeners when it finishes.
	 */
	private void removeQuickShares(final List<String> ids) {
		final boolean wasAtLimit = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;

		this.alreadyShownQuickShares.removeIf(quickShare -> ids.contains(quickShare.getId().toHexString()));

		if (wasAtLimit) {
			this.retrieveQuickSharesAndNotify();
		} else {
			this.onQuickShareUpdate.forEach(Runnable::run);
		}
	}

	/**
	 * Null input, or a share not in the set, returns without running any listener; the limit check
	 * is taken before removal so that a drop from 100 to 99 still triggers the re-fetch.
	 */
	private void removeQuickShare(final Message quickShare) {
		if (quickShare == null) {
			return;
		}

		final boolean wasAtLimit = this.getNbrQuickShareInvitations() == MAX_INVITES_NBR;

		final boolean updated = this.alreadyShownQuickShares.remove(quickShare);

		if (wasAtLimit && updated) {
			this.retrieveQuickSharesAndNotify();
		} else if (updated) {
			this.onQuickShareUpdate.forEach(Runnable::run);
		}
	}

	/**
	 * Looks the share up by ObjectId equality; with no match, null reaches removeQuickShare and
	 * nothing happens.
	 */
	final void deleteQuickShareContainer(final ObjectId id) {
		this.removeQuickShare(this.alreadyShownQuickShares.stream().filter(quickShare -> Objects.equals(quickShare.getId(), id)).findAny().orElse(null));
	}

	/**
	 * Same limit and listener logic as removeQuickShares, applied to folder invitations.
	 */
	private void removeFolderInvitations(final List<String> ids) {
		final boolean wasAtLimit = this.getNbrEldeRexFolderInvitations() == MAX_INVITES_NBR;

		this.alreadyShownInvitations.removeIf(invitation -> ids.contains(invitation.getId().toHexString()));

		if (wasAtLimit) {
			this.retrieveInvitationsAndNotify();
		} else {
			this.onFolderInvitationsUpdate.forEach(Runnable::run);
		}
	}

	private void removeFolderInvitation(final EldeRexInvitation invitation) {
		if (invitation == null) {
			return;
		}

		final boolean wasAtLimit = this.getNbrEldeRexFolderInvitations() == MAX_INVITES_NBR;

		final boolean updated = this.alreadyShownInvitations.remove(invitation);

		if (wasAtLimit && updated) {
			this.retrieveInvitationsAndNotify();
		} else if (updated) {
			this.onFolderInvitationsUpdate.forEach(Runnable::run);
		}
	}

	final void deleteFolderInvitation(final ObjectId id) {
		this.removeFolderInvitation(this.alreadyShownInvitations.stream().filter(invitation -> Objects.equals(invitation.getId(), id)).findAny().orElse(null));
	}

	/**
	 * Single-id fetch. A null result shows an error dialog on the UI thread; otherwise the
	 * invitation is offered to the duplicate filter and the listeners run whether or not it was
	 * new.
	 */
	final void retrieveInvitationAndNotify(final String id) {
		CompletableFuture.supplyAsync(() -> EldeRexApi.getInvitation(id)).thenAccept(invitation -> {
			if (invitation == null) {
				UiThread.asyncExec(() -> MessageDialogs.showError(AppWindow.getShell(), "Invitation not found", "The invitation could not be found. Has it already been accepted or declined?"));
			} else {
				this.showFolderInvitationNotification(invitation);

				this.onFolderInvitationsUpdate.forEach(Runnable::run);
			}
		});
	}

	/**
	 * Uses the token as a preview lookup; the flow mirrors retrieveInvitationAndNotify, with the
	 * Quick Share not-found dialog.
	 */
	final void retrieveQuickSharePreviewAndNotify(final String token) {
		CompletableFuture.supplyAsync(() -> EldeRexApi.previewQuickShare(token)).thenAccept(quickShare -> {
			if (quickShare == null) {
				UiThread.asyncExec(this::showErrorQuickShareNotFound);
			} else {
				this.showQuickShareNotification(quickShare);

				this.onQuickShareUpdate.forEach(Runnable::run);
			}
		});
	}

	/**
	 * Blocks on the modal dialog. Choice 0 is the first button (accept), 1 is the second
	 * (decline), and any other result leaves the invitation pending.
	 */
	public void showInvitationDetails(final EldeRexInvitation invitation) {
		final int choice = MessageDialogs.openDialog(
			AppWindow.getShell(),
			"Team Sharing folder invitation",
			(container) -> {
				final Composite body = new Composite(container, SWT.NONE);
				body.setLayout(LayoutFactory.gridLayout().build());

				final Label label = new Label(body, SWT.WRAP);
				label.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
				label.setText(String.format("%s is inviting you to join the shared folder \"%s\" as %s.", invitation.getInviter().getDisplayName(), invitation.getFolderName(), invitation.getRole().getInviteAction()));

				final Label label2 = new Label(body, SWT.WRAP);
				label2.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
				label2.setText("Would you like to accept the invitation?");

				return body;
			},
			3,
			new String[] { "Accept Invitation", "Decline Invitation" },
			0
		);

		if (choice == 0) {
			this.acceptSharedFolderInvitation(invitation);
		} else if (choice == 1) {
			this.declineSharedFolderInvitation(invitation);
		}
	}

	public void acceptAllSharedFolderInvitations() {
		// Sends the ids of all currently shown invitations in one request; a non-null result is
		// treated as the list of ids the server processed.
		CompletableFuture.supplyAsync(() -> EldeRexApi.acceptInvitations(this.alreadyShownInvitations.stream().map(EldeRexInvitation::getId).map(ObjectId::toHexString).toList())).thenAccept(ids -> {
			if (ids != null) {
				// The size is compared before removal. Example: 5 shown and 4 ids returned gives
				// false, so 4 entries are removed, 1 stays pending, and the partial-failure dialog
				// appears.
				final boolean allProcessed = this.alreadyShownInvitations.size() == ids.size();

				this.removeFolderInvitations(ids);

				UiThread.execute(AppWindow.getShell(), () -> {
					if (!allProcessed) {
						MessageDialogs.showError(AppWindow.getShell(), "Error accepting invitations", "Some invitations could not be accepted. Have they already been accepted or declined?");
					} else {
						NotificationCenter.INSTANCE.showMessage(AppWindow.getShell(), NotificationType.SUCCESS, "You have successfully joined the shared folders.");
					}
				});

				// Folder invitation paths pass true as the first argument and bulk paths pass true
				// as the last; the third argument carries whether every item succeeded.
				TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(true, ConnectionContext.UNKNOWN, allProcessed, true);
			} else {
				// A null result leaves the set untouched, so the invitations stay pending and can
				// be retried.
				UiThread.execute(AppWindow.getShell(), () -> MessageDialogs.showError(AppWindow.getShell(), "Error accepting invitations", "An error occurred trying to accept the invitations. Please try again, and contact the support if this keeps happening."));

				TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(true, ConnectionContext.UNKNOWN, false, true);
			}
		});
	}

	public void declineAllSharedFolderInvitations() {
		// Same flow as acceptAllSharedFolderInvitations, except that a full success shows no
		// message.
		CompletableFuture.supplyAsync(() -> EldeRexApi.declineInvitations(this.alreadyShownInvitations.stream().map(EldeRexInvitation::getId).map(ObjectId::toHexString).toList())).thenAccept(ids -> {
			if (ids != null) {
				final boolean allProcessed = this.alreadyShownInvitations.size() == ids.size();

				this.removeFolderInvitations(ids);

				if (!allProcessed) {
					UiThread.execute(AppWindow.getShell(), () -> MessageDialogs.showError(AppWindow.getShell(), "Error declining invitations", "Some invitations could not be declined. Have they already been accepted or declined?"));
				}

				TelemetryLogger.INSTANCE.logQuickShareRejectInvite(true, ConnectionContext.UNKNOWN, allProcessed, true);
			} else {
				UiThread.execute(AppWindow.getShell(), () -> MessageDialogs.showError(AppWindow.getShell(), "Error declining invitations", "An error occurred trying to decline the invitations. Please try again, and contact the support if this keeps happening."));

				TelemetryLogger.INSTANCE.logQuickShareRejectInvite(true, ConnectionContext.UNKNOWN, false, true);
			}
		});
	}

	/**
	 * The server call runs on the pool, and the rest runs on the UI thread through
	 * UiThread.execute.
	 */
	public void acceptSharedFolderInvitation(final EldeRexInvitation invitation) {
		CompletableFuture.supplyAsync(invitation::accept).thenAccept(res -> UiThread.execute(AppWindow.getShell(), () -> {
			if (res) {
				NotificationCenter.INSTANCE.showMessage(AppWindow.getShell(), NotificationType.SUCCESS, "You have successfully joined the shared folder " + invitation.getFolderName() + ".");
			} else {
				MessageDialogs.showError(AppWindow.getShell(), "Error accepting invitation", "The invitation could not be accepted. Has it already been accepted or declined?");
			}

			// The invitation is removed whether or not accept succeeded, so a failed one is no
			// longer listed.
			this.removeFolderInvitation(invitation);

			TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(true, ConnectionContext.UNKNOWN, res, false);
		}));
	}

	/**
	 * Removal happens regardless of the result, after the telemetry call.
	 */
	public void declineSharedFolderInvitation(final EldeRexInvitation invitation) {
		CompletableFuture.supplyAsync(invitation::decline).thenAccept(res -> UiThread.execute(AppWindow.getShell(), () -> {
			if (!res) {
				MessageDialogs.showError(AppWindow.getShell(), "Error declining invitation", "The invitation could not be declined. Has it already been accepted or declined?");
			}

			TelemetryLogger.INSTANCE.logQuickShareRejectInvite(true, ConnectionContext.UNKNOWN, res, false);

			this.removeFolderInvitation(invitation);
		}));
	}

	/**
	 * Clearing also empties the duplicate filters, so items fetched again afterwards are notified
	 * again.
	 */
	public void resetInvites() {
		this.alreadyShownQuickShares.clear();
		this.alreadyShownInvitations.clear();

		this.onQuickShareUpdate.forEach(Runnable::run);
		this.onFolderInvitationsUpdate.forEach(Runnable::run);
	}

	private void showFolderInvitationNotification(final EldeRexInvitation invitation) {
		// Adding first marks the invitation as shown before the UI work is queued, so concurrent
		// fetches of the same invitation produce a single notification.
		if (!this.alreadyShownInvitations.add(invitation)) {
			return;
		}

		// The notification key is a name-based UUID from the invitation id bytes, so the same id
		// always maps to the same key; the action opens showInvitationDetails in a later UI event.
		UiThread.asyncExec(() -> {
			NotificationCenter.INSTANCE.show(
				new Notification(
					NotificationType.INFO,
					"Team Sharing folder invitation",
					String.format("%s is inviting you to join the shared folder \"%s\" as %s.", invitation.getInviter().getDisplayName(), invitation.getFolderName(), invitation.getRole().getInviteAction()),
					"Review Invitation",
					() -> UiThread.asyncExec(() -> this.showInvitationDetails(invitation)),
					true
				),
				UUID.nameUUIDFromBytes(invitation.getId().toByteArray())
			);
		});
	}

	/**
	 * A null share gives an error and no future; otherwise the dialog opens on the UI thread once
	 * the content is available.
	 */
	public void showQuickShareDetails(final Message quickShare) {
		final CompletableFuture<Message> future = this.fetchQuickShareContentIfMissing(quickShare);

		if (future == null) {
			return;
		}

		future.thenAccept(res -> UiThread.asyncExec(() -> {
			if (res == null) {
				this.showErrorQuickShareNotFound();
			} else {
				final int choice = new QuickShareDialog(AppWindow.getShell(), res).open();

				// 0 accepts and -1 declines; any other dialog result leaves the share pending.
				if (choice == 0) {
					this.acceptQuickShare(res);
				} else if (choice == -1) {
					this.declineQuickShare(res);
				}
			}
		}));
	}

	/**
	 * The share id in hex serves as the preview token; a share that already has content is
	 * returned as is, inside an async future.
	 */
	private CompletableFuture fetchQuickShareContentIfMissing(final Message quickShare) {
		if (quickShare == null) {
			// This error is shown on the calling thread, not through UiThread.
			this.showErrorQuickShareNotFound();
			return null;
		}

		final String token = quickShare.getId().toHexString();

		return CompletableFuture.supplyAsync(() -> quickShare.getContent() == null ? EldeRexApi.previewQuickShare(token) : quickShare);
	}

	public void declineAllQuickShareInvitations() {
		// Bulk decline of all shown Quick Shares, with the same partial-success comparison as the
		// folder bulk paths; the telemetry's first argument is false for Quick Share paths.
		CompletableFuture.supplyAsync(() -> EldeRexApi.rejectQuickShares(this.alreadyShownQuickShares.stream().map(FolderResource::getId).map(ObjectId::toHexString).toList())).thenAccept(ids -> {
			if (ids != null) {
				final boolean allProcessed = this.alreadyShownQuickShares.size() == ids.size();

				this.removeQuickShares(ids);

				UiThread.execute(AppWindow.getShell(), () -> {
					if (!allProcessed) {
						MessageDialogs.showError(AppWindow.getShell(), "Error declining Quick Share requests", "Some Quick Share requests could not be declined. Have they already been accepted or declined?");
					}
				});

				TelemetryLogger.INSTANCE.logQuickShareRejectInvite(false, ConnectionContext.UNKNOWN, allProcessed, true);
			} else {
				UiThread.execute(AppWindow.getShell(), () -> MessageDialogs.showError(AppWindow.getShell(), "Error declining Quick Share requests", "An error occurred trying to decline the Quick Share requests. Please try again, and contact the support if this keeps happening."));

				TelemetryLogger.INSTANCE.logQuickShareRejectInvite(false, ConnectionContext.UNKNOWN, false, true);
			}
		});
	}

	/**
	 * The whole flow starts on the UI thread because storing may open SaveQueryDialog. The server
	 * accept is sent only after the resource is stored locally, so a cancelled or failed store
	 * leaves the share pending with no server call.
	 */
	public void acceptQuickShare(final Message quickShare) {
		UiThread.execute(
			AppWindow.getShell(),
			() -> {
				if (this.storeQuickShare(quickShare)) {
					CompletableFuture.supplyAsync(quickShare::acceptShare).thenAccept(res -> {
						// Removed once the server answers, whatever the result; a null result
						// means the accept failed.
						this.removeQuickShare(quickShare);

						UiThread.execute(AppWindow.getShell(), () -> {
							if (res == null) {
								MessageDialogs.showError(AppWindow.getShell(), "Error accepting Quick Share request", "The Quick Share request could not be accepted. Has it already been accepted or declined?");
							} else {
								NotificationCenter.INSTANCE.showMessage(AppWindow.getShell(), NotificationType.SUCCESS, "The resource has been successfully saved to your selected folder.");
							}
						});

						TelemetryLogger.INSTANCE.logQuickShareAcceptInvite(false, quickShare.getResourceType(), res != null, false);
					});
				}
			}
		);
	}

	/**
	 * decline returns a boolean; the share is removed even when it is false.
	 */
	public void declineQuickShare(final Message quickShare) {
		CompletableFuture.supplyAsync(quickShare::decline).thenAccept(res -> UiThread.execute(AppWindow.getShell(), () -> {
			if (!res) {
				MessageDialogs.showError(AppWindow.getShell(), "Error declining Quick Share request", "The Quick Share request could not be declined. Has it already been accepted or declined?");
			}

			this.removeQuickShare(quickShare);

			TelemetryLogger.INSTANCE.logQuickShareRejectInvite(false, quickShare.getResourceType(), res, false);
		}));
	}

	/**
	 * Returns whether the content was saved locally. It is called from the UI thread, so join
	 * blocks that thread while a missing preview is fetched.
	 */
	private boolean storeQuickShare(final Message quickShare) {
		final CompletableFuture<Message> future = this.fetchQuickShareContentIfMissing(quickShare);

		// The future is null only for a null share, so fetched is then null and the method returns
		// false after the not-found error.
		final Message fetched = future != null ? future.join() : quickShare;

		if (fetched == null || fetched.getContent() == null) {
			return false;
		}

		// The content is cast to the type implied by the resource type, and each manager's
		// addConnection result or the dialog result becomes the return value.
		return switch (fetched.getResourceType()) {
			case MONGODB_CONNECTION -> ConnectionManager2.getInstance().addConnection((Connection3) fetched.getContent());
			case SQL_CONNECTION -> SqlConnectionManager.getInstance().addConnection((SqlConnection) fetched.getContent());
			case BOOKMARK -> {
				final Bookmark bookmark = (Bookmark) fetched.getContent();
				yield SaveQueryDialog.showDialog(AppWindow.getShell(), bookmark, false, BookmarkSource.QUICKSHARE_ACCEPT, QueryContext.MY_RESOURCES, (__, ___) -> {}, null, false);
			}
			// Any other resource type cannot be stored, so the accept is never sent.
			default -> false;
		};
	}

	private void showErrorQuickShareNotFound() {
		MessageDialogs.showError(AppWindow.getShell(), "Quick Share request not found", "The Quick Share request could not be found. Has it already been accepted or declined? Please also check your internet connection.");
	}

	/**
	 * Same duplicate filter and stable-UUID keying as showFolderInvitationNotification, applied to
	 * Quick Share messages.
	 */
	private void showQuickShareNotification(final Message quickShare) {
		if (!this.alreadyShownQuickShares.add(quickShare)) {
			return;
		}

		UiThread.asyncExec(() -> {
			NotificationCenter.INSTANCE.show(
				new Notification(
					NotificationType.INFO,
					"Incoming Quick Share request",
					String.format("%s would like to share the %s \"%s\" with you.", quickShare.getSender().getDisplayName(), quickShare.getResourceType().getDescription(), quickShare.getName()),
					"Review Quick Share",
					() -> UiThread.asyncExec(() -> this.showQuickShareDetails(quickShare)),
					true
				),
				UUID.nameUUIDFromBytes(quickShare.getId().toByteArray())
			);
		});
	}

	private NotificationVisitor createNotificationHandler() {
		return new ShareEventHandler(this);
	}

}
