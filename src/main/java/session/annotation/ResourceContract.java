/*
 * Defines an immutable value that pairs a load state with an optional request number and mode.
 * Instances are made only through the idle and loading factories, because the constructor is
 * private. Two values are equal when all three fields match, null-safely. hashCode mixes the same
 * three fields, so equal values hash alike and can be compared or used as map keys.
 */
package session.annotation;

import com.galsario.remote.utils.ObjectsExt;

public interface ResourceContract {
    enum ResourceState {
        LOADING, IDLE
    }

    class Resource {
        public final ResourceState state;
        /**
         * Either Integer field may be null, and equality treats two nulls as equal.
         */
        public final Integer request;
        public final Integer mode;

        private Resource(ResourceState state, Integer request, Integer mode) {
            this.state = state;
            this.request = request;
            this.mode = mode;
        }

        public static Resource idle(Integer request, Integer mode) {
            return new Resource(ResourceState.IDLE, request, mode);
        }

        public static Resource loading(Integer request, Integer mode) {
            return new Resource(ResourceState.LOADING, request, mode);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because of the getClass comparison, a Resource equals only another object of exactly
            // this class.
            if (o == null || getClass() != o.getClass()) return false;
            Resource resource = (Resource) o;
            // The state can be compared with == because enum constants are singletons.
            return state == resource.state &&
                    ObjectsExt.nullSafeEquals(request, resource.request) &&
                    ObjectsExt.nullSafeEquals(mode, resource.mode);
        }

        @Override
        public int hashCode() {
            // Built from the same fields that equals compares, which keeps hashCode consistent
            // with equals.
            return ObjectsExt.deepHashCodeOf(state, request, mode);
        }

        @Override
        public String toString() {
            // Null fields print as "null". Example: Resource{state=IDLE, request=null, mode=1}.
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", mode=" + mode +
                    '}';
        }
    }
}
