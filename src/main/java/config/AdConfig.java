/*
 * Fetches an ad configuration JSON over HTTP and caches five integers in private SharedPreferences
 * so the getters can answer synchronously. loadConfig starts a ConfigTask, which downloads the
 * body on a background thread and then, back on the main thread, hands a non-empty body to
 * parseAndSaveConfig. Until a load succeeds, each getter returns its DEFAULT_ constant, and a
 * later failed load keeps the values cached before it.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Chinchon.R;

/**
 *Clase para obtener la configuración de anuncios desde el servidor
 */
public class AdConfig {

    private static final String TAG = "AdConfig";
    private static final String CONFIG_URL = "https://config.example/ads.json";

    // Valores por defecto
    public static final int DEFAULT_ADMOB_PERCENTAGE = 100;
    public static final int DEFAULT_APPODEAL_PERCENTAGE = 0;
    public static final int DEFAULT_MIN_RANDOM = 0;
    public static final int DEFAULT_MAX_RANDOM = 3;
    public static final int DEFAULT_TRIGGER_VALUE = 3;

    private Context context;
    /**
     * The parser and the getters share this store, so each key string in parseAndSaveConfig must
     * match its getter, or that getter keeps returning its default.
     */
    private SharedPreferences pref;

    public AdConfig(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(
                context.getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    /**
     * Inicia la descarga de la configuración de forma asíncrona
     */
    public void loadConfig() {
        // Each call needs a fresh task because an AsyncTask instance can execute only once.
        new ConfigTask().execute(CONFIG_URL);
    }

    /**
     * Obtiene el porcentaje de AdMob desde caché
     */
    public int getAdmobPercentage() {
        return pref.getInt("admob_percentage", DEFAULT_ADMOB_PERCENTAGE);
    }

    /**
     * Obtiene el porcentaje de Appodeal desde caché
     */
    public int getAppodealPercentage() {
        return pref.getInt("appodeal_percentage", DEFAULT_APPODEAL_PERCENTAGE);
    }

    /**
     * Obtiene el valor mínimo aleatorio desde caché
     */
    public int getMinRandom() {
        return pref.getInt("min_random", DEFAULT_MIN_RANDOM);
    }

    /**
     * Obtiene el valor máximo aleatorio desde caché
     */
    public int getMaxRandom() {
        return pref.getInt("max_random", DEFAULT_MAX_RANDOM);
    }

    /**
     * Obtiene el valor de disparo desde caché
     */
    public int getTriggerValue() {
        return pref.getInt("trigger_value", DEFAULT_TRIGGER_VALUE);
    }

    /**
     * Parsea el JSON de configuración y guarda en caché
     */
    private void parseAndSaveConfig(String jsonString) {
        try {
            JSONObject json = (JSONObject) JSONValue.parse(jsonString);
            JSONObject adConfig = (JSONObject) json.get("ad_config");

            // Parsear ad_network_distribution
            JSONObject distribution = (JSONObject) adConfig.get("ad_network_distribution");
            // json-simple returns whole numbers as Long, so toString gives e.g. "70" and parseInt
            // yields 70; a value like 70.5 arrives as a Double, "70.5" fails parseInt, and the
            // catch skips the save.
            int admobPercentage = Integer.parseInt(distribution.get("admob_percentage").toString());
            int appodealPercentage = Integer.parseInt(distribution.get("appodeal_percentage").toString());

            // Parsear interstitial_frequency
            JSONObject frequency = (JSONObject) adConfig.get("interstitial_frequency");
            int minRandom = Integer.parseInt(frequency.get("min_random").toString());
            int maxRandom = Integer.parseInt(frequency.get("max_random").toString());
            int triggerValue = Integer.parseInt(frequency.get("trigger_value").toString());

            // Guardar en caché
            SharedPreferences.Editor editor = pref.edit();
            // Nothing is written until all five values parse, so a missing key or a bad number
            // leaves every cached value as it was.
            editor.putInt("admob_percentage", admobPercentage);
            editor.putInt("appodeal_percentage", appodealPercentage);
            editor.putInt("min_random", minRandom);
            editor.putInt("max_random", maxRandom);
            editor.putInt("trigger_value", triggerValue);
            // commit writes synchronously, here on the main thread since this runs from
            // onPostExecute.
            editor.commit();

            Log.d(TAG, "Config loaded: admob=" + admobPercentage +"%, appodeal=" + appodealPercentage + "%, trigger=" + triggerValue);

        } catch (Exception e) {
            Log.e(TAG, "Error parsing config: " + e.getMessage());
        }
    }

    /**
     * AsyncTask para descargar la configuración desde el servidor
     */
    private class ConfigTask extends AsyncTask<String, Void, String> {

        /**
         * Returns the whole body, or null on any failure; an HTTP error status also ends up there
         * because getInputStream throws for it.
         */
        @Override
        protected String doInBackground(String... urls) {
            String urlString = urls[0];
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) URI.create(urlString).toURL().openConnection();
                connection.setRequestMethod("GET");
                // Each timeout is 5000 ms, one for connecting and one for each blocked read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line breaks; JSON allows them only between tokens, so the joined
                // text still parses.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                return response.toString();
            } catch (Exception e) {
                Log.e(TAG, "Error fetching config: " + e.getMessage());
                return null;
            } finally {
                // Disconnecting also closes the stream that a failed read left open.
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * Runs on the main thread; a null or empty body leaves the cache untouched.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.isEmpty()) {
                parseAndSaveConfig(result);
            }
        }
    }
}
