package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageStepListener extends SelectionAdapter {

       final ArrayDocumentView owner;

       PageStepListener(ArrayDocumentView owner) {

           this.owner = owner;

       }

       @Override
       public void widgetSelected(SelectionEvent e) {
            int minIndex = owner.viewer.getTopIndex();
            // Snap down to the start of the page holding the row just above the top index.
            int rowOffset = owner.pageSize * ((minIndex - 1) / owner.pageSize);

            // If the top index is negative, the offset can be negative too, so it is clamped to 0.
            int prevIndex = Math.max(0, rowOffset);

            owner.showRange(prevIndex, owner.pageSize);
       }
   }
