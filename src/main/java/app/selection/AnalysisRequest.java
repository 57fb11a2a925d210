/*
 * Describes one analysis target. It holds a non-null key, a label kept in either the primary or
 * the secondary slot, an optional bound connection with a shared flag, and optional source
 * details, tooltip, caption and projection. attach first detaches any earlier connection,
 * releasing it to the manager unless it was shared. It then stores copies of the new connection's
 * id, name and user name. The source getters pass the bound connection's value first and the
 * stored copy second to Optionals.firstPresent. Several accessors are aliases: database name is
 * the key, collection name the label, query the tooltip, sort the caption, and a view is a request
 * with a secondary label.
 */
package app.selection;

import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.graphics.Color;

import t3.utils.access.DbUser;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import app.utils.Optionals;

public class AnalysisRequest {
  /**
   * Null only when the no-argument constructor is used; every other constructor and factory
   * rejects a null key.
   */
  private final String key;
  /**
   * The three-argument constructor fills exactly one of the two label slots and leaves the other
   * empty; getLabel prefers the primary one.
   */
  private Optional primaryLabel;
  private Optional secondaryLabel;
  /**
   * shared is only meaningful while a connection is bound; detach resets it to false.
   */
  private Optional<Connection2> bound = Optional.empty();
  private boolean shared;
  /**
   * Copies written by setSourceInfo, normally from attach, and used when no connection is bound.
   */
  private Optional sourceId = Optional.empty();
  private Optional sourceName = Optional.empty();
  private Optional className = Optional.empty();
  private Optional tooltip = Optional.empty();
  private Optional caption = Optional.empty();
  private Optional projection = Optional.empty();

  public static AnalysisRequest ofPrimary(final String key, final String label) {
    return new AnalysisRequest(key, label, false);
  }

  public static AnalysisRequest ofSecondary(final String key, final String label) {
    return new AnalysisRequest(key, label, true);
  }

  public static AnalysisRequest forCollection(
      final Connection2 connection,
      final boolean shared,
      final String key,
      final String label) {
    // The label goes into the primary slot, so isView is false; forView uses the secondary slot
    // instead.
    final var request = new AnalysisRequest(key, label, false);
    // A new request has nothing bound, so detach never reaches the manager and a null manager is
    // accepted here.
    request.attach(null, connection, shared);
    return request;
  }

  public static AnalysisRequest forView(
      final Connection2 connection,
      final boolean shared,
      final String key,
      final String label) {
    final var request = new AnalysisRequest(key, label, true);
    request.attach(null, connection, shared);
    return request;
  }

  public AnalysisRequest(final String key, final String label, final boolean secondary) {
    // Guava's checkNotNull throws NullPointerException, so a request built this way always has a
    // key and a label.
    Preconditions.checkNotNull(key);
    Preconditions.checkNotNull(label);
    this.key = key;
    if (secondary) {
      secondaryLabel = Optional.of(label);
      primaryLabel = Optional.empty();
    } else {
      primaryLabel = Optional.of(label);
      secondaryLabel = Optional.empty();
    }
  }

  /**
   * Key is null and both label slots are empty, so getLabel returns null until setLabel is called.
   */
  public AnalysisRequest() {
    key = null;
    primaryLabel = Optional.empty();
    secondaryLabel = Optional.empty();
  }

  public Optional<Connection2> getBound() {
    return bound;
  }

  public String getKey() {
    return key;
  }

  public Color getColor() {
    // Looks up the colour in the bound connection's colour settings by key and label; returns null
    // when unbound.
    return getBound()
        .map(connection -> connection.getColorSettings().getColor(getKey(), getLabel()))
        .orElse(null);
  }

  public void setSourceInfo(
      final UUID sourceId,
      final String sourceName,
      final String className) {
    // ofNullable means passing null clears the stored value rather than failing.
    this.sourceId = Optional.ofNullable(sourceId);
    this.sourceName = Optional.ofNullable(sourceName);
    this.className = Optional.ofNullable(className);
  }

  public void attach(
      final ConnectionManager2 manager,
      final Connection2 connection,
      final boolean shared) {
    // The detach runs before the null check, so a null connection still releases and unbinds the
    // previous one before the NullPointerException.
    detach(manager);

    Preconditions.checkNotNull(connection);

    this.bound = Optional.of(connection);
    this.shared = shared;
    // Copies the source details so the getters still answer after detach.
    this.setSourceInfo(
        connection.getId(),
        connection.getName(),
        connection.getConnection().getUserName());
  }

  public void detach(final ConnectionManager2 manager) {
    // A shared connection is owned elsewhere and must not be released here.
    if (!this.shared) {
      // The manager is only touched when a non-shared connection is bound; otherwise a null
      // manager is harmless.
      this.bound.ifPresent(connection -> manager.release(connection));
    }
    this.bound = Optional.empty();
    this.shared = false;
  }

  public boolean isShared() {
    return shared;
  }

  public boolean hasSecondaryLabel() {
    return secondaryLabel.isPresent();
  }

  public Optional<String> getSourceName() {
    // The name of the currently bound connection is passed first, the copy stored by setSourceInfo
    // second.
    return Optionals
        .firstPresent(
            getBound()
                .map(connection -> connection.getName()),
            sourceName);
  }

  public void setLabel(final String label) {
    // Writes whichever slot is in use; passing null empties that slot, after which
    // hasSecondaryLabel is false and the next call fills the primary slot.
    if (hasSecondaryLabel()) {
      secondaryLabel = Optional.ofNullable(label);
    } else {
      primaryLabel = Optional.ofNullable(label);
    }
  }

  public Optional<String> getClassName() {
    return Optionals
        .firstPresent(
            getBound()
                .map(connection -> connection.getConnection().getUserName()),
            className);
  }

  public Optional<UUID> getSourceId() {
    return Optionals
        .firstPresent(
            getBound()
                .map(connection -> connection.getId()),
            sourceId);
  }

  /** The collection analysed: the label. */
  public String getSourcePath() {
    return getLabel();
  }

  public String getLabel() {
    // With both slots empty the result is null, not an exception from get.
    if (!primaryLabel.isPresent() && !secondaryLabel.isPresent()) {
      return null;
    }
    return (String) Optionals.firstPresent(primaryLabel, secondaryLabel).get();
  }

  public Optional getTooltip() {
    return tooltip;
  }

  public void setTooltip(final String tooltip) {
    // Optional.of throws NullPointerException on null, unlike setProjection, where null clears the
    // value.
    this.tooltip = Optional.of(tooltip);
  }

  public Optional getCaption() {
    return caption;
  }

  public void setCaption(final String caption) {
    // Same null rule as setTooltip, and the value is also what getSort returns.
    this.caption = Optional.of(caption);
  }

  /** Binds the request to the connection, as attach does. */
  public void setConnection(
      final ConnectionManager2 manager,
      final Connection2 connection,
      final boolean shared) {
    attach(manager, connection, shared);
  }

  /** The bound connection, if any. */
  public Optional<Connection2> getConnection() {
    return getBound();
  }

  /** The database analysed: the key. */
  public String getDatabaseName() {
    return getKey();
  }

  /** The collection or view analysed: the label. */
  public String getCollectionName() {
    return getLabel();
  }

  public void setCollectionName(final String name) {
    setLabel(name);
  }

  /** A view is held in the secondary label slot. */
  public boolean isView() {
    return hasSecondaryLabel();
  }

  /** The query of the analysis: the tooltip. */
  public Optional getQuery() {
    return getTooltip();
  }

  public void setQuery(final String query) {
    // Query and tooltip are one stored value, so setQuery replaces any tooltip and the reverse.
    setTooltip(query);
  }

  /** The sort of the analysis: the caption. */
  public Optional getSort() {
    return getCaption();
  }

  public Optional getProjection() {
    return projection;
  }

  public void setProjection(final String projection) {
    // A null projection leaves the field as an empty Optional.
    this.projection = Optional.ofNullable(projection);
  }
}
