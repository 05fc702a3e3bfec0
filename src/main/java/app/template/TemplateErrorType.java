/*
 * Six categories that a template error can fall into.
 */
package app.template;

public enum TemplateErrorType {
    MISSING_TEMPLATE,
    MISSING_VALUE,
    MISSING_VARIABLE,
    TYPE_MISMATCH,
    INVALID_VALUE,
    DEPENDENCY_FAILED
}
