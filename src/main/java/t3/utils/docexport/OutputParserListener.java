/*
 * A ChatPanel subclass that passes the parser context to its superclass, keeps a
 * JsonContentChecker reference and ignores every parser event.
 */
package t3.utils.docexport;

import t3.utils.tasks.docexport.parse.ParserContext;
import t3.utils.tasks.docexport.parse.ParserEvent;

class OutputParserListener extends ChatPanel {
    final JsonContentChecker parser;
    
    OutputParserListener(JsonContentChecker parser, ParserContext context) {
        super(context);
        this.parser = parser;
    }

    @Override
    public void onEvent(ParserEvent pos) {
        // Nothing to do
    }
}
