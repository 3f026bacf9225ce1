package dk.telmemex.app.network.rest.callback;

import dk.telmemex.app.util.Cancelable;

import retrofit2.Call;

/**
 * It can be used to cancel a retrofit call. However, keep in mind that it just marks it as canceled.
 */
public class CancellableCall<TCallResponse> implements Cancelable
{
	protected final Call<TCallResponse> call;
	
	/**
	 * The call may be null (see NullCall), so every method checks it before use.
	 */
	public CancellableCall(Call<TCallResponse> call)
	{
		this.call = call;
	}
	
	@Override
	public void cancel()
	{
		if (this.call != null)
		{
			this.call.cancel();
		}
	}
	
	@Override
	public boolean isCanceled()
	{
		return this.call != null && this.call.isCanceled();
	}
	
	@Override
	public boolean isFinished()
	{
		// A call that completed normally is not reported as finished here; this is true only when
		// there is no call or it was canceled.
		return this.call == null || this.call.isCanceled();
	}
	
	/**
	 * A NullObject that wraps no call
	 */
	public static class NullCall<TCallResponse> extends CancellableCall<TCallResponse>
	{
		public NullCall()
		{
			super(null);
		}
	}
}
