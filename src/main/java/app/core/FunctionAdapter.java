/*
 * Adapts one target object to ObjectFunction, and the int kind chosen at construction decides how
 * invoke treats its argument and what type the target must be; a target of the wrong type fails
 * with ClassCastException on the first call.
 */
package app.core;

import bridge.ResultValue;

import collections.BaseCollection;

import events.StringConsumer;

import functions.ObjectFunction;

import lang.Outcome;
import lang.Unit;

public final class FunctionAdapter implements ObjectFunction {
    public final Object target;
    public final int kind;

    public FunctionAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // functions.ObjectFunction
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((StringConsumer) this.target).accept((String) obj);
                return Unit.INSTANCE;
            case 1:
                ((ObjectFunction) this.target).invoke(new ResultValue(((Outcome) obj).value));
                return Unit.INSTANCE;
            default:
                // This is a reference identity check, not equals, so only the target collection
                // itself gets the placeholder text; every other value, including null, goes
                // through String.valueOf.
                if (obj == ((BaseCollection) this.target)) {
                    return "(this Collection)";
                }
                return String.valueOf(obj);
        }
    }
}
