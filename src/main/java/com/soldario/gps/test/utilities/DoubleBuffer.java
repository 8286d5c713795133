package com.soldario.gps.test.utilities;

/**
 * Circular storage of the last values, in the manner of CompassBuffer: the oldest value is
 * overwritten once the storage is full, and getValue is the mean of the values stored.
 */
public class DoubleBuffer
{
	private final static int DEFAULT_BUFFER_DIM = 20;
	private int bufferDim; // dim buffer
	private double[] buffer;// buffer
	private int bufferIdx; // current index
	private int count; // values stored

	public DoubleBuffer(int dimBuffer)
	{
		bufferDim = dimBuffer;
		if (bufferDim == 0) bufferDim = DEFAULT_BUFFER_DIM;
		buffer = new double[bufferDim];
		bufferIdx = -1;
	}

	public void setValue(double value)
	{
		bufferIdx = (bufferIdx + 1) % bufferDim;
		buffer[bufferIdx] = value;
		if (count < bufferDim) count++;
	}

	public double getValue()
	{
		double sum = 0;
		for (int i = 0; i < count; i++)
			sum += buffer[i];
		return (count == 0) ? 0 : sum / count;
	}
}
