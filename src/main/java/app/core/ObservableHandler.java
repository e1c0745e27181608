/*
 * Forwards each new ObservedValue to two callbacks. The handler given at construction always runs
 * first, followed by a handler taken from the attached scope under the shared handler key when one
 * is present. The object supplies itself as the value for that same key, and invoke adapts
 * Function1 calls to setValue.
 */
package app.core;

public final class ObservableHandler implements ScopeObserver, ProvidedValue<Function1<? super ObservedValue, ? extends UnitValue>>, Function1 {

   public ObservedValue value;
   public Function1<? super ObservedValue, UnitValue> handler;
   public final Function1<? super ObservedValue, UnitValue> initialHandler;


   public ObservableHandler(Function1<? super ObservedValue, UnitValue> handler) {
      Intrinsics.checkNotNullParameter(handler, "handler");
      this.initialHandler = handler;
   }

   @Override
   public void onAttach(Scope scope) {
      Intrinsics.checkNotNullParameter(scope, "scope");
      // A scope without a handler yields null, which replaces any handler kept from an earlier
      // attach and so removes it.
      Function1<ObservedValue, UnitValue> newHandler = (Function1)scope.get(HandlerKeys.handlerKey());
      if(!Intrinsics.areEqual(newHandler, this.handler)) {
         this.handler = newHandler;
      }
   }

   @Override
   public Function1<ObservedValue, UnitValue> getValue() {
      return this;
   }

   public void setValue(ObservedValue newValue) {
      this.value = newValue;
      this.initialHandler.invoke(newValue);
      Function1 handler = this.handler;
      if(handler != null) {
         handler.invoke(newValue);
      }

   }

   @Override
   public Key<Function1<ObservedValue, UnitValue>> getKey() {
      return HandlerKeys.handlerKey();
   }

   @Override
   public Object invoke(Object value) {
      this.setValue((ObservedValue)value);
      return UnitValue.INSTANCE;
   }
}
