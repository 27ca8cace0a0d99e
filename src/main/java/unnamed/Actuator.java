/*
 * Declares angle setting plus finished and blocked status queries.
 */
package unnamed;

public interface Actuator {

    void setAngle(int angle);

    boolean isFinished();

    boolean isBlocked();
}
