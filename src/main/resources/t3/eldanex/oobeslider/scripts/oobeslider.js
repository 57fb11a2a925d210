/* Shows the given slides ({title, image, text}) one at a time in the #oobe element. */
function oobeInit(slides) {
  var box = document.getElementById('oobe');
  if (!box || slides.length === 0) {
    return;
  }
  var index = 0;
  function show() {
    var slide = slides[index];
    box.innerHTML = '';
    var title = document.createElement('h2');
    title.textContent = slide.title;
    var image = document.createElement('img');
    image.src = slide.image;
    var text = document.createElement('p');
    text.textContent = slide.text;
    var next = document.createElement('button');
    next.textContent = index < slides.length - 1 ? 'Next' : 'Done';
    next.onclick = function () {
      index++;
      if (index < slides.length) {
        show();
      } else {
        box.style.display = 'none';
      }
    };
    box.appendChild(title);
    box.appendChild(image);
    box.appendChild(text);
    box.appendChild(next);
  }
  box.className = 'oobe-slider';
  show();
}
