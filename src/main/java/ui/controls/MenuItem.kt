/*
 * Menu entry holding an id, a title and an optional click action.
 */
package ui.controls

data class MenuItem(val id: String,
                    val title: String,
                    val onClick: Runnable?)
