/*
 * Two kinds, OTHER and CORRECTION_FILE, with no behaviour of their own.
 */
package app.audio3;

public
enum CorrectionKind {
     OTHER                ,
     CORRECTION_FILE      ,
    ;
}
