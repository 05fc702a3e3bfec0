/*
 * Supplies a parser with its error listener and its template Resolver.
 */
package app.template;

import app.lookup.Resolver;

public interface ParserHolder {
    ParseErrorListener getErrorListener();

    Resolver getTemplateProvider();
}
