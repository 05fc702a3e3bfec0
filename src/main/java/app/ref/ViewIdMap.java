package app.ref;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import java.util.Map;

public final class ViewIdMap {

  private final ArrayMap viewIds = new ArrayMap();

  /** Returns the ID associated with the given componentId, generating one on first use */
  public final int getViewId(String componentId) {
    // A null id returns -1 and stores nothing.
    if (componentId == null) {
      return -1;
    }
    Map ids = this.viewIds;
    Object id = ids.get(componentId);
    if (id == null) {
      // An id is generated once per componentId and reused afterwards. Ids are kept only in this
      // map.
      id = ViewCompat.generateViewId();
      ids.put(componentId, id);
    }
    return ((Number) id).intValue();
  }
}
