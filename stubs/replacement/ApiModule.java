/*
 * Part of the replacement for the app's HTTP API server (see ApiServer): one module of the API
 * (the "module" a Biz class of the app sends), registered in ApiServer.
 */
package replacement;

public interface ApiModule
{
    /**
     * Answers one action from the shared state and the request; what it returns becomes the
     * answer's data (through Gson). It runs holding the state's lock.
     */
    Object answer(String action, ApiRequest request) throws ApiFailure;
}
