package com.soldario.gps.test.utilities;

/**
 * This class implements a circular storage of 360° degrees. The storage is limited in length, 
 * when it is exceeded the oldest data will be overwritten. This storage is used to 
 * compute the average of the degrees collected by the compass sensor.
 * 
 * When averaging, each value is compared to the most recent one: if the 
 * difference is beyond 180°, 360° is added to the older value so that the 
 * average follows the shortest direction across the 0°/360° discontinuity.
 * Similarly 360° is subtracted if the difference is below -180°.
*/
public class CompassBuffer 
{
	private final static int DEFAULT_BUFFER_DIM = 20;
	private int bufferDim; // dim buffer
	private float[] buffer;// buffer
	private int bufferIdx; // current index

	public CompassBuffer(int dimBuffer)
	{
		bufferDim = dimBuffer;
		// A size of 0 falls back to 20 slots.
		if (bufferDim == 0) bufferDim = DEFAULT_BUFFER_DIM;
		buffer = new float[bufferDim];
		bufferIdx = -1;
	}

	/**
	 * Aggiunge una misura in gradi all'array
	 * @param gradi (0-360)
	 */
	public float addDegree(float gradi)
	{
		// Inputs in -360..720 fold into 0..360; e.g. -10 becomes 350.
		float tmp = (gradi+360) % 360;
		setValue(tmp);
		return buffer[bufferIdx];
	}

	/**
	 * Aggiunge un angolo in radianti all'array
	 * @param radianti (0-2PI)
	 */
	public float addFromCompass(float radianti)
	{
		float deg = (float) Math.toDegrees(radianti);

		deg = (deg + 360) % 360;
		setValue(deg);
		return buffer[bufferIdx];
	}

	/**
	 * Aggiunge un bearing all'array
	 * @param bearing (0-359.999)
	 */
	public float addFromBearing(float bearing) 
	{
		// Bearings up to 180 are stored as 360 + bearing, e.g. 90 becomes 450. The average's %
		// 3600 brings it back into 0-360.
		float gradi = bearing <= 180 ? 360 + bearing : bearing;
		setValue(gradi);
		return buffer[bufferIdx];
	}
	
	/**
	 * Set a value in the buffer
	 * @param gradi 0-360
	 */
	private void setValue(float gradi)
	{
		// primo inserimento -> imposto tutti i valori uguali
		if (bufferIdx == -1)
		{
			// The first value fills every slot, so early averages start at that value rather than
			// being pulled toward 0.
			for (int i=0; i<bufferDim; i++)
				buffer[i] = gradi;
		}

		// incremento l'indice
		bufferIdx++;
		if (bufferIdx >= bufferDim)
			bufferIdx = 0;

		// salvo la misura successiva
		buffer[bufferIdx] = gradi;
	}

	public float getBearingDegree() 
	{
		return getMediaAritmetica();
	}

	public float getCompassDegree()
	{
		float mediaAzimuth = getMediaAritmetica();

		// restituisco la media differenziata in base alla media
		// 0 + 180    ->    0 + 180
		// 180 + 360  -> -180 + 0
		return mediaAzimuth - (mediaAzimuth <= 180 ? 0 : 360);
	}


	/**
	 * Cerco la media dei valori contando +-360 di differenza 
	 * per considerare i valori vicini alla discontinuità
	 * @return media tra 0 e 360
	 */
	private float getMediaAritmetica()
	{
		// bufferIdx is -1 until the first add, so no getter may be called before then.
		float ultimoGradi = buffer[bufferIdx]; // prendo il valore corrente
		float somma = 0;
		for (int i=0; i<bufferDim; i++)
		{
			float grad = buffer[i]; // prendo il valore dall'array
			// se i 2 valori sono separati da + di 180 gradi -> aggiungo 360 all'angolo inferiore
			if ((ultimoGradi - grad) > 180) somma += grad + 360;
			// se i 2 valori sono separati da - di -180 gradi -> aggiungo -360 all'angolo inferiore
			else if ((ultimoGradi - grad) < -180) somma += grad - 360;
			// caso normale senza discontinuità -> aggiungo il valore
			else somma += grad;
		}
		
		// calcolo la media
		// mantengo 1 cifra decimale: 0 - 359.9
		float media = (int)((somma * 10) / bufferDim) % 3600f / 10f;
		
		// se assume un valore negativo compreso tra -360 e 0 lo rendo positivo
		if (media < 0) media += 360;

		return media;
	}
}
