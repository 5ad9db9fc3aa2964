/*
 * Keeps a float sum and an int count, and halves both when the count reaches Integer.MAX_VALUE so
 * that the count never overflows.
 */
package app.lottie;

public class RunningAverage {
    private float sum;
    private int count;

    public void add(float value) {
        sum += value;
        count++;
        if (count == Integer.MAX_VALUE) {
            sum /= 2;
            count /= 2;
        }
    }

}
