/*
 * Declares no fields, so Gson maps any JSON object onto it as an empty instance.
 */
package obtevio.stopango.api.objects;

public class PolylineObject {

}
