package garmevik.jedigames.platform;

public interface  GarmeVikActionCallback {
	void callback(String account,int actionCode,String actionDesc,long actionTime);
}
