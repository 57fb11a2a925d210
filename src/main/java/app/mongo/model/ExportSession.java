/*
 * Holds the state of one export session and saves or loads it as XML through XStreamFactory.
 * Initializing the class registers element aliases and converters for the model types. writeTo
 * serializes this object. readFrom parses a stream and returns the result as a SessionSnapshot,
 * the type ExportSessionConverter builds when reading.
 */
package app.mongo.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.function.Consumer;

import app.utils.XStreamFactory;

public class ExportSession {
	static {
		// Runs when ExportSession is first initialized, which happens before writeTo or the static
		// readFrom can execute, so the registration is requested before any save or load through
		// this class.
		XStreamFactory.configure((Consumer<XStream>) ExportSession::registerConverters);
	}
	
	private static void registerConverters(XStream xstream) {
		// Each alias sets the short element name written for its class, so changing one changes
		// the XML format. Each line also registers one converter.
		xstream.alias("AR",  SessionSnapshot.class); xstream.registerConverter(new ExportSessionConverter());
		
		xstream.alias("AN", BaseMetrics.class); xstream.registerConverter(new BaseMetricsConverter());
		xstream.alias("FN", DocumentNode.class); xstream.registerConverter(new StringProfileConverter());
		xstream.alias("IN", TypedSummary.class); xstream.registerConverter(new TypedSummaryConverter());
		xstream.alias("BiSu", TypeCounts.class); xstream.registerConverter(new TypeCountsConverter());
		xstream.alias("StSu", WhitespaceCountData.class); xstream.registerConverter(new WhitespaceCountConverter());
		xstream.alias("HiSu", HistogramStats.class); xstream.registerConverter(new HistogramStatsConverter());
		xstream.alias("HiSuEn", HistogramBucket.class); xstream.registerConverter(new HistogramBucketConverter());		
		xstream.alias("DaSu", SchemaStats.class); xstream.registerConverter(new DateDistributionDataConverter());
		xstream.alias("BoSu", RangeCounts.class); xstream.registerConverter(new BooleanCountDataConverter());
		xstream.alias("TVSu", TopValues.class); xstream.registerConverter(new TopValuesConverter());
		xstream.alias("OIN", FieldMap.class); xstream.registerConverter(new FieldMapConverter());
		xstream.alias("NGI", TypedValueSet.class); xstream.registerConverter(new TypedValueSetConverter());
		xstream.alias("AIN", ResultNode.class); xstream.registerConverter(new ResultNodeConverter());		
	}
	
	public void writeTo(OutputStream out) {
		XStreamFactory.toXML(this, out);
	}
	
	public static SessionSnapshot readFrom(InputStream in) {
		Object o=XStreamFactory.fromXML(in);
		// Any decoded object that is not an ExportSession is rejected with an XStreamException
		// naming its class.
		if(o instanceof ExportSession) {
			return (SessionSnapshot)o;
		} else {
			throw new XStreamException("Unexpected data type " + o.getClass());
		}
	}

	public DocumentNode topLevelDoc;

	public String connectionInfoId;

	public String connectionInfo;

	public String userName;

	public String database;

	public String collection;

	public Date startTimestamp;

	public Date endTimestamp;

	public String path;

	public String file;

	public String queryBase;

	public String sortBase;

	public boolean isSaved;

	public String limit;

	public int docLimit;

	public boolean isOmitArrayElements;

	public boolean isAborted;

	public boolean isError;

	public long totalDocs;

	public boolean isView;

	public SessionSnapshot toSnapshot() {
		return (SessionSnapshot)this;
	}
}
