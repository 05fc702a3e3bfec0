/*
 * Interface supplying two Node values, through getNode and getDiv.
 */
package div;

import app.json.read.Node;

interface NodeSource {

    Node getNode();

    Node getDiv();

}
