/*
 * A single Function1 whose invoke behaviour depends on the kind given at construction. Kinds 0 to
 * 3 return null, and kinds 1 to 3 also read a static field first. Kind 4 returns a shared
 * instance. Kinds 5 to 28 cast the argument to the type that kind expects and pass it to a
 * Firestore pipeline helper. Every other kind sends it to the Firebase Sessions main-module
 * companion. One class can therefore serve as many different callbacks. ScrollChangedNotifier uses
 * kind 3 as its reply callback.
 */
package app.webview;

import com.google.firebase.firestore.RealtimePipeline;
import com.google.firebase.firestore.model.MutableDocument;
import com.google.firebase.firestore.pipeline.AliasedExpression;
import com.google.firebase.firestore.pipeline.DefineStage;
import com.google.firebase.firestore.pipeline.Ordering;
import com.google.firebase.firestore.pipeline.SortStage;
import com.google.firebase.firestore.pipeline.Stage;
import com.google.firebase.firestore.pipeline.evaluation.ArrayKt;
import com.google.firebase.firestore.pipeline.evaluation.DebugKt;
import com.google.firebase.firestore.pipeline.evaluation.GenericsKt;
import com.google.firebase.firestore.pipeline.evaluation.LogicalKt;
import com.google.firebase.firestore.pipeline.evaluation.MapsKt;
import com.google.firebase.sessions.FirebaseSessionsComponent;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class PipelineFunction implements Function1 {
    /**
     * Chosen once and never changed, so each instance always runs the same branch of invoke.
     */
    public final int kind;

    public PipelineFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument is cast without a check. If its runtime type does not match the one the
        // chosen kind expects, invoke throws ClassCastException.
        switch (kind) {
            case 0:
                return null;
            case 1:
                // Static field reads are kept for their class-initialization side effect.
                int holderInit = ConstantHolderB.classInit;
                return null;
            case 2:
                int hostInit = CallbackHost.classInit;
                return null;
            case 3:
                int wrapperInit = WebViewWrapper.classInit;
                return null;
            case 4:
                // Ignores the argument and always returns the same shared holder instance.
                return common.NullValueHolder.instance;
            case 5:
                // Kinds 5 to 7 build pipeline objects from a single Stage, AliasedExpression or
                // Ordering.
                return RealtimePipeline.a(((Stage) o));
            case 6:
                return DefineStage.a(((AliasedExpression) o));
            case 7:
                return SortStage.b(((Ordering) o));
            case 8:
                // Kinds 8 to 20 each cast the argument to List and hand it to a different ArrayKt
                // helper.
                return ArrayKt.m(((List) o));
            case 9:
                return ArrayKt.s(((List) o));
            case 10:
                return ArrayKt.l(((List) o));
            case 11:
                return ArrayKt.a(((List) o));
            case 12:
                return ArrayKt.k(((List) o));
            case 13:
                return ArrayKt.A(((List) o));
            case 14:
                return ArrayKt.e(((List) o));
            case 15:
                return ArrayKt.p(((List) o));
            case 16:
                return ArrayKt.w(((List) o));
            case 17:
                return ArrayKt.d(((List) o));
            case 18:
                return ArrayKt.i(((List) o));
            case 19:
                return ArrayKt.v(((List) o));
            case 20:
                return ArrayKt.t(((List) o));
            case 21:
                // Kind 21 is the only kind from 21 to 28 that expects a MutableDocument rather
                // than a List.
                return DebugKt.a(((MutableDocument) o));
            case 22:
                return DebugKt.b(((List) o));
            case 23:
                return GenericsKt.a(((List) o));
            case 24:
                return LogicalKt.g(((List) o));
            case 25:
                return LogicalKt.h(((List) o));
            case 26:
                return LogicalKt.e(((List) o));
            case 27:
                return LogicalKt.f(((List) o));
            case 28:
                return MapsKt.b(((List) o));
            default:
                // Reached by every kind that no case lists, including negative values and values
                // above 28.
                return FirebaseSessionsComponent.MainModule.Companion.c((session.SessionComponentInput) o);
        }
    }
}
