/*
 * Builds comparators that order column names for a table view. Both factory methods rank "_id"
 * ahead of every other name. The simple form then sorts the rest alphabetically or leaves their
 * order unchanged. The depth-aware form ranks columns by a depth map, letting dotted names inherit
 * depths from their prefixes, and breaks ties by name or by position in a given source order.
 */
package t3.utils.docsview.tableview;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import app.utils.docsview.ColumnOrder;

class ColumnComparators
{ private ColumnComparators() {}
      
  public static Comparator comparatorFor(ColumnOrder columnOrder)
   { switch (columnOrder)
      { case Alphabetical:
              return Comparator.comparing(ColumnComparators::isNotIdColumn)
                      .thenComparing(String::compareTo);
        case Natural:
              // Every pair compares equal, so a stable sort keeps the incoming column order
              // unchanged.
              return Comparator.comparing(s->0);
        default:
              throw new IllegalArgumentException
               ("Simple comparator is only supported for Natural and "+
                "Alphabetical column order policies"); }}
  
  public static Comparator comparatorFor
   (Map columnDepths,List sourceColumnOrder,ColumnOrder columnOrder)
   { final Map<String,Integer> effectiveDepths=new HashMap<>(columnDepths);
     final Map<String,Integer> sourceIndices=new HashMap<>();
     for (int i=0;i<sourceColumnOrder.size();i++)
      { final String col=(String)sourceColumnOrder.get(i);
        sourceIndices.put(col,i);
        if (!effectiveDepths.containsKey(col))
         { final List<String> colItems=Arrays.asList(col.split("\\."));
           // Columns without a depth inherit the depth of their nearest known ancestor
           for (int j=colItems.size()-1;j>0;j--)
            { final String prefix=String.join(".",colItems.subList(0,j));
              // Example: depths {a=1}, column "a.b.c". The prefix "a.b" is absent, then "a" gives
              // 1, so "a.b.c" gets depth 1. A name without a dot never enters the loop, and a
              // prefix stored with a negative depth is skipped like a missing one.
              final int prefixDepth=effectiveDepths.getOrDefault(prefix,-1);
              if (prefixDepth>=0) 
               { effectiveDepths.put(col,prefixDepth);
                 break; }}}}
         
     // Columns with a depth sort before columns without one, since false sorts first. Depths are
     // then compared ascending, and all columns without a depth share -1.
     final Comparator<String> mainSort=Comparator.comparing(ColumnComparators::isNotIdColumn)
                               .thenComparing(notInMap(effectiveDepths))
                               .thenComparing(depthOf(effectiveDepths));
     // Natural order breaks ties by source position. Names absent from the source get -1 and so
     // sort ahead of the listed ones.
     return (columnOrder==ColumnOrder.Alphabetical)
             ?mainSort.thenComparing((Comparator<String>)String::compareTo)
             :mainSort.thenComparing(indexOf(sourceIndices)); }
  
  private static boolean isNotIdColumn(String name)
  { return !name.equals("_id"); }
  
  private static Function<String,Boolean> notInMap(Map columnDepths)
  { return column->!columnDepths.containsKey(column); }

  private static Function<String,Integer> depthOf(Map columnDepths)
  { return column->(Integer)columnDepths.getOrDefault(column,-1); }

  private static Function<String,Integer> indexOf(Map columnIndices)
  { return column->(Integer)columnIndices.getOrDefault(column,-1); }

  }
