/* Script inlined in place of the jQuery placeholder of the Quickstart, What's New and tutorial
   pages. The pages shipped here use plain DOM calls, so nothing is needed from it. */
