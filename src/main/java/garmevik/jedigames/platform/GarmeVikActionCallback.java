/*
 * Receives a user's action as its code, description and time.
 */
package garmevik.jedigames.platform;

public interface  GarmeVikActionCallback {
	void callback(String userId,int actionCode,String actionDesc,long actionTime);
}
