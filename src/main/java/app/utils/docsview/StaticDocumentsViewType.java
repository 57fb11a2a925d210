/*
 * Query builder that reports the fixed type identifier StaticDocumentsView; it keeps the owning
 * list view, but its shown methods never read it.
 */
package app.utils.docsview;

import t3.utils.state.AbstractQueryBuilder;

class StaticDocumentsViewType extends AbstractQueryBuilder {
                  final ListDocumentsView owner;
                  StaticDocumentsViewType(ListDocumentsView owner) {

                      this.owner = owner;

                  }

                  @Override
                  public String getType() {

                      return "StaticDocumentsView";

                  }
              }
