/*
 * Commands a sender can issue to switch the annotation mode, either by a named mode or by a
 * numeric one.
 */
package session.annotation;

public interface AnnotationCommands {

    void sendModeTwo();

    void sendModeZero();

    void sendModeThree();

    void sendModeOne();

    void sendMode(int mode);

}
