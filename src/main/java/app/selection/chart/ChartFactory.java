/*
 * Builds JavaFX chart regions from schema-analysis statistics. fillDistribution turns a node into
 * entries that map a type name to its share, sorted by descending share. buildTypeChart renders
 * those entries as a pie chart when there are more than four types and as a stacked bar otherwise.
 * The other build methods each take one statistic: top values, value buckets, binary subtype
 * counts, boolean counts or date distribution. They normalise counts to fractions and hand them to
 * ChartBuilder. The constructor's minimum size and legend flag apply to every chart, and some
 * builders return an empty Optional when there is no data.
 */
package app.selection.chart;

import com.google.common.collect.ImmutableMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.eclipse.swt.graphics.RGB;

import app.scheme.analysis.ArrayNode;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.NumberNode;
import app.scheme.analysis.ObjectNode;
import stats.ValueBucket;
import stats.histogram.BinarySubtypeHistogram;
import stats.histogram.BooleanCounter;
import stats.histogram.DateDistribution;
import t3.schema.model.stats.TopValues;
import stats.histogram.ValueHistogram;
import t3.utils.swt.UiThread;
import app.utils.document.ByteNames;
import t3.utils.gui.chart.ChartBuilder;
import t3.utils.gui.chart.ChartSeries;
import t3.utils.gui.chart.SeriesEntry;
import app.utils.TextUtils;

public class ChartFactory {

  /**
   * Key for the share of parent documents that lack the field; colorForType also gives it its own
   * colour.
   */
  public static final String NOT_SET_LABEL = "Not set";
  private final double minWidth;
  private final double minHeight;
  private final boolean showLegend;

  public ChartFactory(
      final double minWidth,
      final double minHeight,
      final boolean showLegend) {
    super();
    this.minWidth = minWidth;
    this.minHeight = minHeight;
    this.showLegend = showLegend;
  }

  /**
   * Returns a title only for the four node kinds that fillDistribution handles, so an empty result
   * means no distribution chart.
   */
  public static Optional getDistributionTitle(final CommentedNode node) {
    final String title;
    if (node instanceof ObjectNode) {
      title = "Type distribution for object instance";
    } else if (node instanceof NumberNode) {
      title = "Type distribution for numeric instance";
    } else if (node instanceof ArrayNode) {
      title = "Type distribution for array elements";
    } else if (node instanceof FieldNode) {
      title = "Type distribution";
    } else {
      return Optional.empty();
    }
    return Optional.of(title);
  }

  /**
   * The list is cleared first, so it is left empty when the node kind is unknown, when a root
   * field has no children, or when no weights were gathered.
   */
  public static void fillDistribution(final CommentedNode node, final List chartEntries) {
    chartEntries.clear();
    final var dataMap = new HashMap<String, Double>();
    if (node instanceof ObjectNode) {
      accumulateWeights(((ObjectNode) node).getFields(), dataMap);
    } else if (node instanceof NumberNode) {
      final NumberNode instance = (NumberNode) node;
      // Each type entry's weight is divided by the total, e.g. weights 3 and 1 become 0.75 and
      // 0.25.
      final double sum = Arrays.stream(instance.getTypeEntries())
          .mapToDouble(child -> child.getWeight())
          .sum();
      dataMap.putAll(
          Arrays.stream(instance.getTypeEntries())
              .collect(
                  Collectors.toMap(
                      child -> child.getType().toString(),
                      child -> child.getWeight() / sum)));
    } else if (node instanceof ArrayNode) {
      accumulateWeights(((ArrayNode) node).getElements(), dataMap);
    } else if (node instanceof FieldNode) {
      final FieldNode field = (FieldNode) node;
      // A field without a parent takes its first child as an ObjectNode and spreads weight over
      // that object's fields.
      if (field.getParent() == null) {
        final var firstChild = field
            .getChildren()
            .stream()
            .findFirst();
        if (!firstChild.isPresent()) {
          return;
        }
        accumulateWeights(((ObjectNode) firstChild.get()).getFields(), dataMap);
      } else {
        field.getChildren()
            .forEach(
                child -> {
                  // Adds child probability times field probability per type name, e.g. field 0.8
                  // with String 0.5 and Int32 0.5 gives 0.4 each, and the Not set share below adds
                  // 0.2.
                  dataMap.compute(
                      child.getTypeName(),
                      (key, current) -> {
                        return child.getProbability() * field.getProbability()
                            + Optional.ofNullable(current).orElse(0.0);
                      });
                });
      }
      // The field is missing in some of the parent's documents.
      if (field.getParent() != null
          && field.getDocumentCount() < field.getParent().getVisitCount()) {
        dataMap.put(NOT_SET_LABEL, 1 - field.getProbability());
      }
    } else {
      return;
    }
    if (dataMap.isEmpty()) {
      return;
    }
    chartEntries
        .addAll(
            dataMap
                .entrySet()
                .stream()
                .sorted((left, right) -> {
                  // Larger shares come first; on equal shares keys compare in reverse order, so
                  // "String" comes before "Int32".
                  final int compare = Double.compare(right.getValue(), left.getValue());
                  if (compare == 0) {
                    return right.getKey().compareTo(left.getKey());
                  }
                  return compare;
                })
                .map(ChartFactory::toChartEntry)
                .collect(Collectors.toList()));
  }

  public Optional<Region> buildTypeChart(final CommentedNode node) {
    final List chartEntries = new ArrayList<>();
    ChartFactory.fillDistribution(node, chartEntries);
    if (chartEntries.isEmpty()) {
      return Optional.empty();
    }
    // More than four types go into a pie chart; up to four go into a single stacked bar on a fixed
    // 0 to 1 axis with one category labelled "Type" and a scaled height of 120.
    if (chartEntries.size() > 4) {
      final var controller = new ChartBuilder(showLegend)
          .data(ChartSeries.ofEntries(chartEntries).build())
          .tooltip((type, percent) -> {
            return "The type '" + type + "' occurs with " + percent
                + " probability.";
          })
          .applyDefaults()
          .minSize(minWidth, minHeight)
          .prefHeight(minHeight)
          .fitToSize()
          .buildPieChart();
      return Optional.of(controller);
    }
    final var controller = new ChartBuilder(showLegend)
        .data(ChartSeries.ofEntries(chartEntries).build())
        .category(o -> "Type")
        .entryTooltip((entry, type, percent) -> {
          return "The type '" + entry.getKey() + "' occurs with "
              + percent + " probability.";
        })
        .applyDefaults()
        .range(0, 1)
        .minSize(minWidth, UiThread.scaleSize(120))
        .prefHeight(UiThread.scaleSize(120))
        .fitToSize()
        .buildStackedBarChart();
    return Optional.of(controller);
  }

  /**
   * Only type names known to colorForType get a fixed colour; other entries keep the colour
   * SeriesEntry assigns.
   */
  private static SeriesEntry toChartEntry(final Map.Entry mapEntry) {
    final var result = new SeriesEntry(
        mapEntry.getKey(),
        ((Double) mapEntry.getValue()).doubleValue());
    colorForType((String) mapEntry.getKey())
        .ifPresent(result::setColor);
    return result;
  }

  private static Optional<RGB> colorForType(final String type) {
    switch (type) {
      case "String":
        return Optional.of(new RGB(2, 62, 9));
      case "Int32":
        return Optional.of(new RGB(201, 191, 99));
      case "Int64":
        return Optional.of(new RGB(190, 171, 0));
      case "Double":
        return Optional.of(new RGB(62, 56, 0));
      case "Object":
        return Optional.of(new RGB(104, 201, 115));
      case "Bool":
        return Optional.of(new RGB(56, 91, 60));
      case "Array":
        return Optional.of(new RGB(5, 190, 27));
      case NOT_SET_LABEL:
        return Optional.of(new RGB(175, 166, 191));
      default:
        return Optional.empty();
    }
  }

  private static void accumulateWeights(
      final Collection<FieldNode> objects,
      final HashMap<String, Double> dataMap) {
    // Dividing by the sum of child probabilities normalises over the children. For example, fields
    // with probabilities 1.0 and 0.5 give a sum of 1.5, so a String child with probability 1 in
    // the first field adds 0.667 and an Int32 child with probability 1 in the second adds 0.333.
    final double sumSize = objects
        .stream()
        .map(child -> child.getProbability())
        .reduce(0.0, (current, childWeight) -> current + childWeight);
    objects
        .forEach(child -> {
          child.getChildren()
              .forEach(field -> {
                dataMap.compute(
                    field.getTypeName(),
                    (key, current) -> {
                      return field.getProbability() * child.getProbability() / sumSize
                          + Optional.ofNullable(current).orElse(0.0);
                    });
              });
        });
  }

  public Optional buildHistogram(final TopValues histogram) {
    // Collects the top entries into a separate list, which the padding below appends to.
    final var sortedEntryList = histogram
        .getTopEntries()
        .stream()
        .collect(Collectors.toList());
    if (sortedEntryList.isEmpty()) {
      return Optional.empty();
    }
    // Pad with empty bars so the chart always shows at least ten of them.
    while (sortedEntryList.size() < 10) {
      // Padding bars have an empty name and zero value, so they stay empty after dividing by the
      // total.
      sortedEntryList.add(new AbstractMap.SimpleEntry("", 0.0));
    }
    // Each value is divided by the histogram's total count, so the bars show fractions rather than
    // counts.
    final var controller = Optional.of(
        new ChartBuilder(showLegend)
            .series(
                ChartSeries.ofMapEntries(
                    sortedEntryList
                        .stream()
                        .map(
                            entry -> new AbstractMap.SimpleEntry(
                                entry.getKey(),
                                entry.getValue() / histogram.getTotalCount()))
                        .collect(Collectors.toList())))
            .minSize(minWidth, minHeight)
            .prefHeight(minHeight)
            .tooltip((name, percent) -> {
              return String.format(histogram.getOccurrenceFormat(), name, percent);
            })
            .compactLayout()
            .compactAxes()
            .applyDefaults()
            .buildBarChart());
    return controller;
  }

  public Optional buildValueChart(final ValueHistogram histogram) {
    // No buckets means no chart. Otherwise each bucket becomes the entry key, its label is the
    // category, and keepOrder keeps the buckets in the order given.
    final var buckets = histogram.getBuckets();
    if (!buckets.isPresent()) {
      return Optional.empty();
    }
    final var controller =
        Optional.of(
            new ChartBuilder(showLegend)
                .series(
                    ChartSeries.ofEntries(buckets
                        .get()
                        .stream()
                        .map(bucket -> new SeriesEntry(bucket, bucket.getValue() / histogram.getTotalCount()))
                        .collect(Collectors.toList())))
                .category((Function<ValueBucket, Object>) rangeKey -> rangeKey.getLabel())
                .entryTooltip((entry, name, percent) -> {
                  // The tooltip fills the histogram's description format with the percent and the
                  // bucket's formatted lower and upper bounds.
                  final ValueBucket key = (ValueBucket) entry.getKey();
                  final var from = TextUtils.format(key.lowerBound);
                  final var to = TextUtils.format(key.upperBound);
                  return String.format(histogram.getDescriptionFormat(), percent, from, to);
                })
                .minSize(minWidth, minHeight)
                .prefHeight(minHeight)
                .compactLayout()
                .compactAxes()
                .keepOrder()
                .applyDefaults()
                .buildBarChart());
    return controller;
  }

  public Optional buildByteChart(final BinarySubtypeHistogram histogram) {
    // Every subtype count is divided by the sum of all counts and keyed by the name ByteNames
    // gives its byte value.
    final long sum = histogram.getCounts().values().stream().mapToLong(value -> value).sum();
    final var entries = new ChartBuilder(showLegend)
        .data(
            ChartSeries.ofMapEntries(
                histogram.getCounts()
                    .entrySet()
                    .stream()
                    .collect(
                        Collectors.toMap(
                            entry -> {
                              return ByteNames.nameOf(entry.getKey().byteValue());
                            },
                            entry -> {
                              return (double) entry.getValue() / (double) sum;
                            }))
                    .entrySet())
                                .build())
        .applyDefaults()
        .minSize(minWidth, minHeight)
        .prefHeight(minHeight)
        .fitToSize()
        .tooltip((name, percent) -> {
          return String.format(histogram.getDescriptionFormat(), name, percent);
        })
        .buildPieChart();
    return Optional.of(
        entries);
  }

  public Optional buildBooleanChart(final BooleanCounter counter) {
    // Each share is a count divided by the total count. ImmutableMap keeps insertion order, so the
    // reordering below decides which value the pie lists first, and a tie keeps true first.
    var entries = ImmutableMap.of(
        true, counter.getTrueCount() / counter.getCount(),
        false, counter.getFalseCount() / counter.getCount())
        .entrySet();
    // List the more frequent value first.
    if (counter.getTrueCount() < counter.getFalseCount()) {
      entries = ImmutableMap.of(
          false, counter.getFalseCount() / counter.getCount(),
          true, counter.getTrueCount() / counter.getCount())
          .entrySet();
    }
    final var controller = new ChartBuilder(showLegend)
        .data(ChartSeries.ofMapEntries(entries).build())
        .tooltip((value, percent) -> {
          return "The value '" + value + "' occurs with " + percent
              + " probability.";
        })
        .minSize(minWidth, minHeight)
        .prefHeight(minHeight)
        .fitToSize()
        .applyDefaults()
        .buildPieChart();
    // Unlike the other charts, the boolean pie is wrapped in a VBox with a scaled padding of 20.
    return Optional.of(wrapWithPadding(
        new Insets(UiThread.scalePadding(20)),
        controller));
  }

  private static Region wrapWithPadding(
      final Insets insets,
      final Node node) {
    final VBox result = new VBox();
    result.getChildren().add(node);
    result.setPadding(insets);
    return result;
  }

  public Optional buildFromSettings(final DateDistribution field) {
    // Copies five distributions into the holder for DateDistributionCharts: entries get the
    // sampled dates, fractions the day-of-week, counts the month, totals the hour-of-day and
    // colors the week probabilities.
    final var data = new ChartData();
    data.entries = field.getSampledDates();
    data.fractions = field.getDayOfWeekProbabilities();
    data.counts = field.getMonthProbabilities();
    data.totals = field.getHourOfDayProbabilities();
    data.colors = field.getWeekProbabilities();
    final var panel = new DateDistributionCharts(data);
    final var controller = panel.createRegion();
    // The width comes from the factory, but the minimum height is fixed at 400 rather than taken
    // from minHeight.
    controller.setMinSize(minWidth, 400);
    return Optional.of(controller);
  }
}
