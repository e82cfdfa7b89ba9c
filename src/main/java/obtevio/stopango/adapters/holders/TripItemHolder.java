/*
 * Declares no fields or methods, so trip item rows keep no cached views.
 */
package obtevio.stopango.adapters.holders;

public class TripItemHolder {

}
