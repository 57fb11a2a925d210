package t3.utils.gui.chart;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/** Provides the handler for the custom protocol used to inject CSS */
class CssInjectUrlHandlerFactory implements URLStreamHandlerFactory
{
    URLStreamHandler handler = new CssInjectUrlHandler(this);
    @Override
    public URLStreamHandler createURLStreamHandler(String s)
    {
     // Only this protocol name gets the handler; returning null for any other lets the default
     // handlers apply.
     if ("random-css-inject-protocol".equals(s))
      {
         return handler;
      }
      return null;
    }
}
