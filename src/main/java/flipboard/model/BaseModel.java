package flipboard.model;

import flipboard.json.JsonWriter;

/**
 * Base of the JSON models. The public fields carry the JSON keys of the same names (LayoutParser
 * fills them, Serializer writes them back), so toString is the model as JSON.
 */
public class BaseModel {

    @Override
    public String toString() {
        return JsonWriter.toJson(this);
    }
}
